/*
 * Pairs a listener with its priority for the dispatcher's sorted lists. Equality and hash code
 * come from the listener alone, so the same listener at priority 0 and at -1 counts as one entry,
 * and a null listener is rejected at construction.
 */
package com.bitmovin.player.services.events;

import com.bitmovin.player.api.event.listener.EventListener;

class ListenerEntry {
  private int priority;
  private EventListener listener;

  public ListenerEntry(int priority, EventListener listener) {
    if (listener == null)
      throw new IllegalArgumentException("The EventListener must not be null.");

    this.priority = priority;
    this.listener = listener;
  }

  public int getPriority() {
    return priority;
  }

  public EventListener getListener() {
    return listener;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ListenerEntry that = (ListenerEntry) o;

    return this.listener.equals(that.listener);
  }

  @Override
  public int hashCode() {
    return listener.hashCode();
  }
}
