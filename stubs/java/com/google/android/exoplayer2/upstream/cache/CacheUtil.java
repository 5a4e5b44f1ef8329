// Stand-in for ExoPlayer 2.8: caches and removes resources by key.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    /** Byte counts of a cache() call, readable while it runs. */
    public static final class CachingCounters {

        public volatile long cachedBytes;
        public volatile long contentLength = C.LENGTH_UNSET;
    }

    private CacheUtil() {
    }

    public static String generateKey(Uri uri) {
        return uri.toString();
    }

    public static String getKey(DataSpec dataSpec) {
        return dataSpec.key != null ? dataSpec.key : generateKey(dataSpec.uri);
    }

    /**
     * Makes sure the whole resource that dataSpec reads from is in the cache, reading it through
     * dataSource (which stores it) unless it is there already.
     */
    public static void cache(DataSpec dataSpec, Cache cache, CacheDataSource dataSource, byte[] buffer,
                             CachingCounters counters, AtomicBoolean isCanceled)
            throws IOException, InterruptedException {
        String key = getKey(dataSpec);
        File cached = cache.getCachedFile(key);
        if (cached != null) {
            counters.contentLength = cached.length();
            counters.cachedBytes = cached.length();
            return;
        }
        try {
            // This stub always caches the whole resource from byte 0, ignoring dataSpec's position
            // and length, which the library's cache() honors.
            counters.contentLength = dataSource.open(new DataSpec(dataSpec.uri, 0, C.LENGTH_UNSET, key));
            int bytesRead;
            while ((bytesRead = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                if (isCanceled.get()) {
                    throw new InterruptedException();
                }
                counters.cachedBytes += bytesRead;
            }
        } finally {
            try {
                dataSource.close();
            } catch (IOException e) {
                // What the read did counts, not the close.
            }
        }
    }

    public static void remove(Cache cache, String key) {
        cache.removeResource(key);
    }
}
