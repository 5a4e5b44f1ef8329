// Stand-in for the Google Cast framework: a session with a receiver device. There is no receiver:
// sent messages are recorded for a caller to read (getSentMessages), and a caller feeds messages
// from the receiver through receiveMessage. Volume and mute take effect at once.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSession {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new HashMap<>();
    private final Map<String, List<String>> sentMessages = new HashMap<>();
    private final List<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    private boolean connected;
    private boolean mute;
    private double volume = 1.0;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    /**
     * A session that loses its connection loses the message callbacks set on it.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            messageCallbacks.clear();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /**
     * A null callback removes the one registered for the namespace.
     */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("A message namespace is required");
        }
        if (callback == null) {
            messageCallbacks.remove(namespace);
        } else {
            messageCallbacks.put(namespace, callback);
        }
    }

    /**
     * Unlike the Cast framework, which returns a PendingResult, this only records the message.
     */
    public void sendMessage(String namespace, String message) {
        List<String> messages = sentMessages.get(namespace);
        if (messages == null) {
            messages = new ArrayList<>();
            sentMessages.put(namespace, messages);
        }
        messages.add(message);
    }

    /**
     * The messages sent to the receiver on the namespace, oldest first.
     */
    public List<String> getSentMessages(String namespace) {
        List<String> messages = sentMessages.get(namespace);
        return messages == null ? new ArrayList<String>() : new ArrayList<>(messages);
    }

    /**
     * The receiver sends a message: it goes to the callback registered for its namespace, if any.
     */
    public void receiveMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }

    public void addCastListener(Cast.Listener listener) {
        castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) throws IOException {
        checkConnected();
        this.mute = mute;
        notifyVolumeChanged();
    }

    /**
     * From 0 to 1.
     */
    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) throws IOException {
        checkConnected();
        this.volume = Math.min(Math.max(volume, 0.0), 1.0);
        notifyVolumeChanged();
    }

    private void checkConnected() throws IOException {
        if (!connected) {
            throw new IOException("The session is not connected");
        }
    }

    private void notifyVolumeChanged() {
        for (Cast.Listener listener : castListeners) {
            listener.onVolumeChanged();
        }
    }
}
