package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;

/**
 * An event the cast receiver pushes: the event class its data is read into and the listener
 * type it is dispatched to.
 */
public class EventDescriptor {
    /**
     * The listener and event classes are not checked against each other; a mismatched pair
     * compiles.
     */
    private Class<? extends EventListener> listenerClass;
    private Class<? extends BitmovinPlayerEvent> eventClass;

    public EventDescriptor(Class<? extends EventListener> listenerClass, Class<? extends BitmovinPlayerEvent> eventClass) {
        this.listenerClass = listenerClass;
        this.eventClass = eventClass;
    }

    /**
     * Returns raw Class, dropping the EventListener bound, so callers must cast.
     */
    public Class getListenerClass() {
        return listenerClass;
    }

    public Class<? extends BitmovinPlayerEvent> getEventClass() {
        return eventClass;
    }
}
