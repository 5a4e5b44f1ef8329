package com.bitmovin.player.network.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Similar functionality to ExoPlayer's
 * {@code com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory}, but creates
 * {@link ResponseCodeHttpDataSource}s which expose HTTP response codes via {@link ResponseCodeSource}
 */
public class ResponseCodeHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    /**
     * Creates sources with no transfer listener.
     */
    public ResponseCodeHttpDataSourceFactory(String userAgent) {
        this (
            userAgent,
            null
        );
    }

    /**
     * Uses ExoPlayer's default timeouts and disallows cross-protocol redirects.
     */
    public ResponseCodeHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this(
            userAgent,
            listener,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            false
        );
    }

    /**
     * @param userAgent The user agent passed to the created data sources.
     * @param listener An optional listener.
     * @param connectTimeoutMillis The connect timeout, in milliseconds, that will be used.
     * @param readTimeoutMillis The read timeout, in milliseconds, that will be used.
     * @param allowCrossProtocolRedirects Whether cross-protocol redirects (i.e. redirects from HTTP
     *     to HTTPS and vice versa) are enabled.
     */
    public ResponseCodeHttpDataSourceFactory(
        String userAgent,
        TransferListener<? super DataSource> listener,
        int connectTimeoutMillis,
        int readTimeoutMillis,
        boolean allowCrossProtocolRedirects
    ) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    /**
     * The base factory's default request properties are passed to every source it creates.
     */
    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return createHttpDataSource(defaultRequestProperties);
    }

    /**
     * The declared type is DefaultHttpDataSource, but the instance also implements
     * ResponseCodeSource. TrackingHttpDataSource checks that interface to record response codes.
     * Null is passed as the content-type predicate.
     */
    protected DefaultHttpDataSource createHttpDataSource(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new ResponseCodeHttpDataSource(
            userAgent,
            null,
            listener,
            connectTimeoutMillis,
            readTimeoutMillis,
            allowCrossProtocolRedirects,
            defaultRequestProperties
        );
    }
}
