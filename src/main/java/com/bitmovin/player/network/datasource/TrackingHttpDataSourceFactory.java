/*
 * Produces tracking HTTP data sources, each wrapping a new source from the upstream factory, with
 * one request type and one listener shared by all of them. Default request property calls go
 * straight to the upstream factory, so the defaults are held only there. Tracking never sees or
 * changes those defaults.
 */
package com.bitmovin.player.network.datasource;

import com.bitmovin.player.config.network.HttpRequestType;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * Factory for {@link TrackingHttpDataSource}
 */
public class TrackingHttpDataSourceFactory implements HttpDataSource.Factory {

    private final HttpDataSource.Factory upstreamFactory;
    private final TrackingHttpDataSource.RequestListener listener;
    private final HttpRequestType requestType;

    /**
     * Create new {@link TrackingHttpDataSourceFactory} instance.
     *
     * @param requestType     HTTP request type
     * @param upstreamFactory HTTP data source factory
     * @param listener        Request listener
     */
    public TrackingHttpDataSourceFactory(HttpRequestType requestType, HttpDataSource.Factory upstreamFactory, TrackingHttpDataSource.RequestListener listener) {
        this.requestType = requestType;
        this.upstreamFactory = upstreamFactory;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpDataSource createDataSource() {
        // Every created source reports to the same listener, which therefore receives records for
        // all requests made through this factory. A null listener turns reporting off.
        return new TrackingHttpDataSource(requestType, upstreamFactory.createDataSource(), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestProperties getDefaultRequestProperties() {
        // Returns whatever the upstream factory returns, so changes made through it act on the
        // upstream's defaults.
        return upstreamFactory.getDefaultRequestProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultRequestProperty(String name, String value) {
        // Affects sources the upstream creates afterwards; the request type and listener are
        // unaffected.
        upstreamFactory.setDefaultRequestProperty(name, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearDefaultRequestProperty(String name) {
        upstreamFactory.clearDefaultRequestProperty(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearAllDefaultRequestProperties() {
        upstreamFactory.clearAllDefaultRequestProperties();
    }
}
