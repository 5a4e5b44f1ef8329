/*
 * A subtitle track option with only the common option fields. Its clone builds a new entry from
 * the getters, keeping id, bitrate, MIME type, codecs, language, track key and state.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

/**
 * A subtitle track option; it carries only the common option fields.
 */
public class TextOfflineOptionEntry extends OfflineOptionEntry {

    TextOfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language,
                           TrackKey trackKey, OfflineOptionEntryState state) {
        super(id, bitrate, mimeType, codecs, language, trackKey, state);
    }

    @Override
    protected TextOfflineOptionEntry clone() {
        return new TextOfflineOptionEntry(
                getId(),
                getBitrate(),
                getMimeType(),
                getCodecs(),
                getLanguage(),
                getTrackKey(),
                getState());
    }
}
