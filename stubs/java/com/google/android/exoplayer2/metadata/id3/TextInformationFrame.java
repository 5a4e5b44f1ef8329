// Stand-in for ExoPlayer 2.8: an ID3 text information frame (T***, or TXXX with a description).
package com.google.android.exoplayer2.metadata.id3;

import android.support.annotation.Nullable;

public final class TextInformationFrame extends Id3Frame {

    @Nullable public final String description;
    public final String value;

    public TextInformationFrame(String id, @Nullable String description, String value) {
        super(id);
        this.description = description;
        this.value = value;
    }
}
