/*
 * Records the HTTP status code of the most recent successful open, so wrappers such as the
 * tracking source can read it right after opening. The code is read from the connection the
 * library keeps once super.open returns. If open throws, the previous value is left in place.
 */
package com.bitmovin.player.network.datasource;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;

/**
 * Extension of the ExoPlayer {@link DefaultHttpDataSource} which captures and exposes
 * response codes from HTTP requests via {@link ResponseCodeSource}.
 */
public class ResponseCodeHttpDataSource extends DefaultHttpDataSource implements ResponseCodeSource {

    private int responseCode = 0;

    public ResponseCodeHttpDataSource(
        String userAgent,
        Predicate<String> contentTypePredicate,
        TransferListener<? super DefaultHttpDataSource> listener,
        int connectTimeoutMillis,
        int readTimeoutMillis,
        boolean allowCrossProtocolRedirects,
        RequestProperties defaultRequestProperties
    ) {
        super(userAgent,
            contentTypePredicate,
            listener,
            connectTimeoutMillis,
            readTimeoutMillis,
            allowCrossProtocolRedirects,
            defaultRequestProperties
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        long open = super.open(dataSpec);

        try {
            // HttpURLConnection returns -1 when no valid status can be read; the clamp turns that
            // into 0, so 0 means unknown.
            responseCode = Math.max(0, getConnection().getResponseCode());
        } catch (Exception e) {
            // Any failure here, such as a missing connection, is absorbed so that the successful
            // open is still returned.
            responseCode = 0;
        }

        return open;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLastResponseCode() {
        return responseCode;
    }
}
