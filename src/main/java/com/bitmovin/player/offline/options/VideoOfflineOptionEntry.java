/*
 * A video track option that adds pixel width, height and frame rate to the common option fields.
 * All of them are set once in the package-private constructor and never change. Clone passes every
 * field, the video ones included, to a new entry, so a copy keeps the same track key and state.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

/**
 * Adds width, height and frame rate to the common option fields.
 */
public class VideoOfflineOptionEntry extends OfflineOptionEntry {
    /**
     * Fixed at construction, alongside height and frame rate, and copied as-is by clone.
     */
    private final int width;
    private final int height;
    private final float frameRate;

    VideoOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language,
                            int width, int height, float frameRate, TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, bitrate, mimeType, codecs, language, trackKey, state);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getFrameRate() {
        return frameRate;
    }

    @Override
    protected VideoOfflineOptionEntry clone() {
        return new VideoOfflineOptionEntry(
                getId(),
                getBitrate(),
                getMimeType(),
                getCodecs(),
                getLanguage(),
                getWidth(),
                getHeight(),
                getFrameRate(),
                getTrackKey(),
                getState());
    }
}
