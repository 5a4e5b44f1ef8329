// Stand-in for the Google Cast framework: the media notification's action names.
package com.google.android.gms.cast.framework.media;

public class MediaIntentReceiver {

    /**
     * Unlike the framework's BroadcastReceiver, this class handles no intents.
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";
}
