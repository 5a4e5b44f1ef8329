/*
 * Holds one audio track offered for offline use, adding channel count and sample rate to the
 * shared entry fields. clone rebuilds the entry from its getters, so the copy keeps the same state
 * and track key. The action is never passed to a constructor, so a copy starts with no action.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

public class AudioOfflineOptionEntry extends OfflineOptionEntry {
    private final int channelCount;
    private final int sampleRate;

    /**
     * Package-private, so code outside the package builds audio entries through
     * OfflineOptionEntryFactory.createAudioEntry.
     */
    AudioOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language,
                            int channelCount, int sampleRate, TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, bitrate, mimeType, codecs, language, trackKey, state);
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    protected AudioOfflineOptionEntry clone() {
        return new AudioOfflineOptionEntry(
                getId(),
                getBitrate(),
                getMimeType(),
                getCodecs(),
                getLanguage(),
                getChannelCount(),
                getSampleRate(),
                getTrackKey(),
                getState());
    }
}
