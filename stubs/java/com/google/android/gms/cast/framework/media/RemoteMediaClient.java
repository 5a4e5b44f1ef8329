// Stand-in for the Google Cast framework: media control of a session's receiver. The plain
// receiver takes each command at once: it keeps whether it plays and the position last sought.
package com.google.android.gms.cast.framework.media;

public class RemoteMediaClient {

    private boolean playing;
    private long streamPosition;

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seek(long position) {
        streamPosition = position;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * In milliseconds.
     */
    public long getApproximateStreamPosition() {
        return streamPosition;
    }
}
