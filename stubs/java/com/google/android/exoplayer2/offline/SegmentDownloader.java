// Stand-in for ExoPlayer 2.8: downloads the manifest and the segments it lists into the cache, or
// removes them (opened: the fields, removeUri and remove() are reachable from subclasses).
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SegmentDownloader<M extends FilterableManifest<M, K>, K> implements Downloader {

    /** One resource to fetch. */
    protected static class Segment {

        public final DataSpec dataSpec;

        public Segment(DataSpec dataSpec) {
            this.dataSpec = dataSpec;
        }
    }

    protected final Uri manifestUri;
    /** The tracks to download; empty means all. */
    protected final List<K> streamKeys;
    protected final Cache cache;
    protected final CacheDataSource dataSource;
    /** Reads only what is cached. */
    protected final CacheDataSource offlineDataSource;

    private final AtomicBoolean isCanceled = new AtomicBoolean();
    private volatile int totalSegments = -1;
    private volatile int downloadedSegments;

    public SegmentDownloader(Uri manifestUri, List<K> streamKeys, DownloaderConstructorHelper constructorHelper) {
        this.manifestUri = manifestUri;
        this.streamKeys = streamKeys;
        this.cache = constructorHelper.getCache();
        this.dataSource = constructorHelper.buildCacheDataSource(false);
        this.offlineDataSource = constructorHelper.buildCacheDataSource(true);
    }

    /** Caches the manifest (read through the cache) and every segment of the selected tracks. */
    @Override
    public final void download() throws IOException, InterruptedException {
        M manifest = getManifest(dataSource, manifestUri);
        if (!streamKeys.isEmpty()) {
            manifest = manifest.copy(streamKeys);
        }
        List<Segment> segments = getSegments(dataSource, manifest, false);
        // Unlike ExoPlayer, which sorts segments by start time and counts already cached ones as
        // downloaded, this stub keeps manifest order and starts the count at 0.
        downloadedSegments = 0;
        totalSegments = segments.size();
        byte[] buffer = new byte[128 * 1024];
        for (Segment segment : segments) {
            CacheUtil.cache(segment.dataSpec, cache, dataSource, buffer, new CacheUtil.CachingCounters(), isCanceled);
            downloadedSegments++;
        }
    }

    @Override
    public void cancel() {
        isCanceled.set(true);
    }

    @Override
    public final float getDownloadPercentage() {
        int total = totalSegments;
        return total == -1 ? -1 : total == 0 ? 100 : downloadedSegments * 100f / total;
    }

    /** Removes every cached segment the cached manifest lists, then the manifest. */
    @Override
    public void remove() throws InterruptedException {
        try {
            M manifest = getManifest(offlineDataSource, manifestUri);
            List<Segment> segments = getSegments(offlineDataSource, manifest, true);
            for (Segment segment : segments) {
                removeUri(segment.dataSpec.uri);
            }
        } catch (IOException e) {
            // The manifest is not cached (or unreadable): there are no segments to find.
        } finally {
            removeUri(manifestUri);
        }
    }

    protected final void removeUri(Uri uri) {
        CacheUtil.remove(cache, CacheUtil.generateKey(uri));
    }

    protected abstract M getManifest(DataSource dataSource, Uri uri) throws IOException;

    /**
     * Lists the resources of the manifest's tracks; with allowIncompleteList, parts that cannot be
     * loaded are left out instead of failing.
     */
    protected abstract List<Segment> getSegments(DataSource dataSource, M manifest, boolean allowIncompleteList)
            throws InterruptedException, IOException;
}
