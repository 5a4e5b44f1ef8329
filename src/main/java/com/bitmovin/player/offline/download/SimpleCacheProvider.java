package com.bitmovin.player.offline.download;

import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides one {@link SimpleCache} per cache folder.
 */
public class SimpleCacheProvider {
    private static volatile SimpleCacheProvider instance;
    private Map<File, SimpleCache> caches = new HashMap<>();

    public static SimpleCacheProvider getInstance() {
        if(instance == null) {
            synchronized (SimpleCacheProvider.class) {
                if (instance == null) {
                    instance = new SimpleCacheProvider();
                }
            }
        }

        return instance;
    }

    private SimpleCacheProvider() {
    }

    public synchronized SimpleCache getCache(File cacheDir) {
        // reuse previously created cache once it exists, since each of the instances use
        // a separate exclusive file
        if(!SimpleCache.isCacheFolderLocked(cacheDir)) {
            SimpleCache cache = new SimpleCache(cacheDir, new NoOpCacheEvictor());
            // Entries are stored under the absolute path, so relative and absolute names of one
            // folder share a cache.
            caches.put(cacheDir.getAbsoluteFile(), cache);
        }

        // Returns null if the folder is locked by a cache that this provider did not create.
        return caches.get(cacheDir.getAbsoluteFile());
    }
}
