/*
 * Creates routing data sources that send file, asset and content URIs to ExoPlayer's local sources
 * and everything else to an upstream source. By default that upstream comes from
 * HttpDataSourceFactory, so network requests get the HTTPS-then-HTTP fallback.
 */
package com.bitmovin.player.network.datasource;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Custom {@link com.google.android.exoplayer2.upstream.DefaultDataSourceFactory} which uses
 * {@link HttpsFallbackDataSource} when an http source is requested.
 */
public class OfflineDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory upstreamFactory;

    public OfflineDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
        this(
            context,
            listener,
            new HttpDataSourceFactory(userAgent, listener)
        );
    }

    public OfflineDataSourceFactory(Context context,
                                    TransferListener<? super DataSource> listener,
                                    DataSource.Factory upstreamFactory) {
        // Stores the application context rather than the one passed in, so a short-lived context
        // such as an activity is not held by every created source.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return createRoutingDataSource();
    }

    public RoutingDataSource createRoutingDataSource() {
        // Each routing source gets a fresh upstream from the factory, so sources never share one
        // upstream instance.
        return new RoutingDataSource(context, listener, upstreamFactory.createDataSource());
    }
}
