// Stand-in for ExoPlayer 2.8: a byte range of a resource named relative to a base URL.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import java.net.URI;

public final class RangedUri {

    public final long start;
    /** C.LENGTH_UNSET for the rest of the resource. */
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        // java.net.URI throws where ExoPlayer's string resolution would not.
        return Uri.parse(referenceUri.isEmpty() ? baseUri : URI.create(baseUri).resolve(referenceUri).toString());
    }
}
