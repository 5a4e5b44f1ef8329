// Stand-in for ExoPlayer 2.8: downloads one piece of media into a cache, or removes it from there.
package com.google.android.exoplayer2.offline;

import java.io.IOException;

public interface Downloader {

    /** Downloads the media; blocks until done, canceled (InterruptedException) or failed. */
    void download() throws InterruptedException, IOException;

    /** Stops a running download(). */
    void cancel();

    /** Percentage downloaded so far, or -1 while unknown. */
    float getDownloadPercentage();

    /** Removes the media from the cache. */
    void remove() throws InterruptedException;
}
