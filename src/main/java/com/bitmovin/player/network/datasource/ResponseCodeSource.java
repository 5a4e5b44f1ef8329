package com.bitmovin.player.network.datasource;

import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * Extension of the ExoPlayer {@link HttpDataSource} which provides access to captured HTTP
 * response codes.
 */
public interface ResponseCodeSource extends HttpDataSource {

    /**
     * Get HTTP response code of last request.
     *
     * @return HTTP response code of last request
     */
    public int getLastResponseCode();
}
