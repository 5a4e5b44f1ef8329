// Stand-in for the Google Cast framework: media control of a session's receiver. The plain
// receiver takes each command at once: it keeps whether it plays.
package com.google.android.gms.cast.framework.media;

public class RemoteMediaClient {

    private boolean playing;

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    /**
     * The plain receiver plays no media, so there is no position to move.
     */
    public void seek(long position) {
    }

    public boolean isPlaying() {
        return playing;
    }
}
