// Stand-in for ExoPlayer 2.8: an evictor that never drops anything (for downloads kept until removed).
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {

    @Override
    public void onStartFile(Cache cache, String key) {
        // Nothing is evicted: the cache grows until resources are removed.
    }
}
