/*
 * Holds events together with their target listener interface and hands them to an EventDispatcher
 * on flush, in the order they were enqueued. The queue is a LinkedBlockingQueue, so enqueue may be
 * called from several threads.
 */
package com.bitmovin.player.services.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class EventQueue {

  private Queue<QueuedEvent> pending;
  private EventDispatcher dispatcher;

  public EventQueue(EventDispatcher dispatcher) {
    this.pending = new LinkedBlockingQueue<>();
    this.dispatcher = dispatcher;
  }

  public <U extends BitmovinPlayerEvent, T extends EventListener<U>> void enqueue(Class<T> type, U event) {
    pending.add(new QueuedEvent(type, event));
  }

  public void flush() {
    // Loops until the queue is empty, so events that listeners enqueue during this flush are
    // dispatched in the same call.
    while (pending.peek() != null) {
      QueuedEvent queuedEvent = pending.poll();

      dispatcher.dispatch(queuedEvent.getListenerType(), queuedEvent.getEvent());
    }
  }

  private static class QueuedEvent<U extends BitmovinPlayerEvent, T extends EventListener<U>> {
    private Class<T> listenerType;
    private U event;

    public QueuedEvent(Class<T> listenerType, U event) {
      this.listenerType = listenerType;
      this.event = event;
    }

    public Class<T> getListenerType() {
      return listenerType;
    }

    public U getEvent() {
      return event;
    }
  }
}
