// Stand-in for ExoPlayer 2.8: decides what a cache drops to make room.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {

    /** Called before a resource is written into the cache. */
    void onStartFile(Cache cache, String key);
}
