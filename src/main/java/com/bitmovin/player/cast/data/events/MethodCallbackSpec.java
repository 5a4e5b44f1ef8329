package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;

/**
 * A receiver method whose result is dispatched as an event: the listener type, the event class,
 * and the class the result is read into, which the event class takes in its constructor.
 */
public class MethodCallbackSpec {
    private Class<? extends EventListener> listenerClass;
    private Class<? extends BitmovinPlayerEvent> eventClass;
    /**
     * Must match a constructor parameter type of eventClass, or building the event fails.
     */
    private Class<?> returnType;

    /**
     * Nothing checks the three classes fit together; a mismatch surfaces only at dispatch.
     */
    public MethodCallbackSpec(Class<? extends EventListener> listenerClass, Class<? extends BitmovinPlayerEvent> eventClass,
                              Class<?> returnType) {
        this.listenerClass = listenerClass;
        this.eventClass = eventClass;
        this.returnType = returnType;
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

    public Class<?> getReturnType() {
        return returnType;
    }
}
