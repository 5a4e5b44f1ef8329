// Stand-in for ExoPlayer 2.8: an ID3 URL link frame (W***, or WXXX with a description).
package com.google.android.exoplayer2.metadata.id3;

import android.support.annotation.Nullable;

public final class UrlLinkFrame extends Id3Frame {

    @Nullable public final String description;
    public final String url;

    public UrlLinkFrame(String id, @Nullable String description, String url) {
        super(id);
        this.description = description;
        this.url = url;
    }
}
