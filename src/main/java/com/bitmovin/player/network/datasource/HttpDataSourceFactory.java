/*
 * Builds HTTP data sources that open protocol-relative URLs over HTTPS first and fall back to
 * HTTP. Each source gets the user agent, listener, timeouts and redirect settings fixed at
 * construction. ExoPlayer's base factory calls createDataSourceInternal with its default request
 * properties. That call goes through the overridable createHttpsFallbackDataSource, and the
 * redirect-remapping flag is applied by a setter once the source is built.
 */
package com.bitmovin.player.network.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Similar functionality to ExoPlayer's
 * {@code com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory}, but creates
 * {@link HttpsFallbackDataSource}s.
 */
public class HttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final boolean remapRedirects;

    /**
     * Uses ExoPlayer's default connect and read timeouts, and turns off both cross-protocol
     * redirects and redirect remapping.
     */
    public HttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this(
            userAgent,
            listener,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            false,
            false
        );
    }

    public HttpDataSourceFactory(
        String userAgent,
        TransferListener<? super DataSource> listener,
        int connectTimeoutMillis,
        int readTimeoutMillis,
        boolean allowCrossProtocolRedirects,
        boolean remapRedirects
    ) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.remapRedirects = remapRedirects;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return createHttpsFallbackDataSource(defaultRequestProperties);
    }

    /**
     * Passes a null content-type predicate, so DefaultHttpDataSource does not check the response
     * content type. The factory's default request properties are handed to every source it builds.
     */
    protected HttpsFallbackDataSource createHttpsFallbackDataSource(HttpDataSource.RequestProperties defaultRequestProperties) {
        HttpsFallbackDataSource httpsFallbackDataSource = new HttpsFallbackDataSource(
            userAgent,
            null,
            listener,
            connectTimeoutMillis,
            readTimeoutMillis,
            allowCrossProtocolRedirects,
            defaultRequestProperties
        );
        // Remapping is not a constructor argument of the data source, so it has to be set here
        // before the source is returned. Without this call every source would keep remapping off.
        httpsFallbackDataSource.setRemapRedirects(remapRedirects);
        return httpsFallbackDataSource;
    }
}
