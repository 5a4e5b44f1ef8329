/*
 * Chooses, on each open, which data source serves a URI. Protocol-relative and network URIs go to
 * the single upstream, while file, asset and content URIs get a newly created local ExoPlayer
 * source. The chosen source is kept until close releases and forgets it, so open and close must
 * alternate. read and getUri go to whichever source is currently selected.
 */
package com.bitmovin.player.network.datasource;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * Class to route between into the network or to local file. Follows the routing process that is
 * used in {@link com.google.android.exoplayer2.upstream.DefaultDataSource}, the only difference
 * is that in here an http source with a protocol fallback will be used. For more details see
 * {@link HttpsFallbackDataSource}.
 */
class RoutingDataSource implements DataSource {

    private final DataSource upstream;

    private TransferListener listener;
    private Context context;

    /**
     * Null before open and after close; otherwise the source serving the current request.
     */
    private DataSource selectedSource;

    public RoutingDataSource(Context context, TransferListener<? super DataSource> listener, DataSource upstream) {
        this.upstream = Assertions.checkNotNull(upstream);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Opening again without a close in between fails this state check.
        Assertions.checkState(selectedSource == null);

        String scheme = dataSpec.uri.getScheme();

        // Must be checked first, because "//host/x" has no scheme and Util.isLocalFileUri would
        // otherwise treat it as a local file.
        if (dataSpec.uri.toString().startsWith("//")) {
            selectedSource = upstream;
        } else if (Util.isLocalFileUri(dataSpec.uri)) {
            if (dataSpec.uri.getPath().startsWith("/android_asset/")) {
                selectedSource = new AssetDataSource(context, listener);
            } else {
                selectedSource = new FileDataSource(listener);
            }
        } else if ("asset".equals(scheme)) {
            selectedSource = new AssetDataSource(context, listener);
        } else if ("content".equals(scheme)) {
            selectedSource = new ContentDataSource(context, listener);
        } else {
            // Every other scheme, such as http and https, goes to the upstream.
            selectedSource = upstream;
        }

        // If this open throws, selectedSource stays set, so close must still be called before the
        // next open.
        return selectedSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int max) throws IOException {
        // Calling read before open throws NullPointerException because no source is selected.
        return selectedSource.read(buffer, offset, max);
    }

    @Override
    public Uri getUri() {
        return selectedSource == null ? null : selectedSource.getUri();
    }

    @Override
    public void close() throws IOException {
        if (selectedSource != null) {
            try {
                selectedSource.close();
            } finally {
                // Cleared in finally so the router can be opened again even if closing the
                // selected source throws.
                selectedSource = null;
            }
        }
    }
}
