// Stand-in for the Google Cast framework: the message and device-status callbacks of a session.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Device-status callbacks; each does nothing unless overridden.
     */
    public static class Listener {
        public void onVolumeChanged() {
        }
    }
}
