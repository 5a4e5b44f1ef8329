// Stand-in for ExoPlayer 2.8: a store of whole resources, each under a key (the resource's URI by default).
package com.google.android.exoplayer2.upstream.cache;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the library's span-based Cache, this stores only whole resources.
 */
public interface Cache {

    /** Returns the file holding the complete resource stored under key, or null. */
    @Nullable
    File getCachedFile(String key);

    /** Returns a new file to write the resource of key into; commitFile stores it. */
    File startFile(String key) throws IOException;

    /** Stores a file from startFile, fully written, as the resource of its key. */
    void commitFile(File file) throws IOException;

    /** Deletes the resource stored under key, if any. */
    void removeResource(String key);
}
