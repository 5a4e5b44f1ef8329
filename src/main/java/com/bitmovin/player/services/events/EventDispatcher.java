/*
 * Contract for registering listeners at normal or low priority and for dispatching one event to
 * the listeners registered under a given listener interface.
 */
package com.bitmovin.player.services.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.services.Service;

public interface EventDispatcher extends Service {
  void addListener(EventListener eventListener);

   <U extends BitmovinPlayerEvent, T extends EventListener<U>> void dispatch(Class<T> listenerType, U event);

  void addLowPriorityListener(EventListener eventListener);

  void removeListener(EventListener eventListener);

  void removeLowPriorityListener(EventListener eventListener);
}
