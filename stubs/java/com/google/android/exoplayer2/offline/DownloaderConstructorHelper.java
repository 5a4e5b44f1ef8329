// Stand-in for ExoPlayer 2.8: the cache and upstream factory downloaders are made with.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public final class DownloaderConstructorHelper {

    private final Cache cache;
    private final DataSource.Factory upstreamDataSourceFactory;

    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamDataSourceFactory) {
        this.cache = cache;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    }

    public Cache getCache() {
        return cache;
    }

    /** A data source over the cache; an offline one reads only what is cached. */
    public CacheDataSource buildCacheDataSource(boolean offline) {
        return new CacheDataSource(cache, offline ? null : upstreamDataSourceFactory.createDataSource());
    }
}
