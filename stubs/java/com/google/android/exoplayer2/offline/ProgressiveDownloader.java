// Stand-in for ExoPlayer 2.8: downloads a single media file into the cache.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProgressiveDownloader implements Downloader {

    private final DataSpec dataSpec;
    private final Cache cache;
    private final CacheDataSource dataSource;
    private final CacheUtil.CachingCounters counters = new CacheUtil.CachingCounters();
    private final AtomicBoolean isCanceled = new AtomicBoolean();

    public ProgressiveDownloader(Uri uri, DownloaderConstructorHelper constructorHelper) {
        this.dataSpec = new DataSpec(uri);
        this.cache = constructorHelper.getCache();
        this.dataSource = constructorHelper.buildCacheDataSource(false);
    }

    @Override
    public void download() throws InterruptedException, IOException {
        // Unlike ExoPlayer 2.8, the download is not registered with the helper's priority task
        // manager, so it never waits for higher-priority work.
        CacheUtil.cache(dataSpec, cache, dataSource, new byte[128 * 1024], counters, isCanceled);
    }

    @Override
    public void cancel() {
        isCanceled.set(true);
    }

    @Override
    public float getDownloadPercentage() {
        long contentLength = counters.contentLength;
        return contentLength == C.LENGTH_UNSET ? -1 : contentLength == 0 ? 100 : counters.cachedBytes * 100f / contentLength;
    }

    @Override
    public void remove() {
        CacheUtil.remove(cache, CacheUtil.getKey(dataSpec));
    }
}
