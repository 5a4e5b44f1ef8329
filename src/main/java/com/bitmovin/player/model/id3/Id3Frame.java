package com.bitmovin.player.model.id3;

import com.bitmovin.player.model.Metadata;

/**
 * Base of the ID3 frames, named by their frame id.
 */
public abstract class Id3Frame implements Metadata.Entry {

    public static final String TYPE = "ID3";

    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }

    @Override
    public String getType() {
        // Every ID3 frame reports the same type, whatever its frame id.
        return TYPE;
    }
}
