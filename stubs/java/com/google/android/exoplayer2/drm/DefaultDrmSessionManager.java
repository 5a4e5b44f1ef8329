// Stand-in for ExoPlayer 2.8: the DRM session manager of one scheme, with its event listeners
// (each called on its handler). The plain engine loads no keys.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    private final UUID uuid;
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DefaultDrmSessionEventListener> listeners = new CopyOnWriteArrayList<>();

    public DefaultDrmSessionManager(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getSchemeUuid() {
        return uuid;
    }

    public synchronized void addListener(Handler handler, DefaultDrmSessionEventListener eventListener) {
        handlers.add(handler);
        listeners.add(eventListener);
    }

    public synchronized void removeListener(DefaultDrmSessionEventListener eventListener) {
        int index = listeners.indexOf(eventListener);
        if (index >= 0) {
            listeners.remove(index);
            handlers.remove(index);
        }
    }
}
