package com.bitmovin.player.network.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Helper used to modify {@link DataSpec}s so they can be passed to other
 * {@link com.google.android.exoplayer2.upstream.DataSource}s
 */
public final class DataSpecUtil {

    /**
     * Create a new instance of originalDataSpec replace the uri with newUri
     * @param originalDataSpec Original DataSpec which should be modified
     * @param newUri New uri of which the DataSpec should point to
     * @return A new modified DataSpec
     */
    public static DataSpec withUri(DataSpec originalDataSpec, Uri newUri) {
        // Copies every field except the URI, so byte range, cache key, flags and post body all
        // stay the same for the request sent to the new location.
        return new DataSpec(newUri,
            originalDataSpec.postBody,
            originalDataSpec.absoluteStreamPosition,
            originalDataSpec.position,
            originalDataSpec.length,
            originalDataSpec.key,
            originalDataSpec.flags);
    }
}
