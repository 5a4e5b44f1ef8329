/*
 * Produces preprocessing HTTP data sources, each wrapping a new source from an upstream HTTP
 * factory, with one request type and one network configuration shared by all of them. Default
 * request property calls are passed straight to the upstream factory, so the defaults are held
 * only there. The preprocessing wrapper itself sees only headers set on each source directly,
 * which is why defaults never reach the callback's HttpRequest.
 */
package com.bitmovin.player.network.datasource;

import com.bitmovin.player.config.network.HttpRequestType;
import com.bitmovin.player.config.network.NetworkConfiguration;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * Factory for {@link PreprocessingHttpDataSource}
 */
public class PreprocessingHttpDataSourceFactory implements HttpDataSource.Factory {

    private final NetworkConfiguration networkConfiguration;
    private final HttpDataSource.Factory upstreamFactory;
    private final HttpRequestType requestType;

    /**
     * Create new {@link PreprocessingHttpDataSourceFactory} instance.
     *
     * @param requestType          HTTP request type
     * @param upstreamFactory      HTTP data source factory
     * @param networkConfiguration Player {@link NetworkConfiguration}
     */
    public PreprocessingHttpDataSourceFactory(HttpRequestType requestType, HttpDataSource.Factory upstreamFactory, NetworkConfiguration networkConfiguration) {
        this.requestType = requestType;
        this.upstreamFactory = upstreamFactory;
        this.networkConfiguration = networkConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpDataSource createDataSource() {
        // Each call creates a new upstream source, so wrappers never share one. All wrappers share
        // the same configuration instance, and a null configuration turns preprocessing off for
        // them.
        return new PreprocessingHttpDataSource(requestType, upstreamFactory.createDataSource(), networkConfiguration);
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
