// Stand-in for ExoPlayer 2.8: reads a resource from the cache if it is there, else from upstream while
// storing a copy of whole-resource reads in the cache.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {

    private final Cache cache;
    @Nullable private final DataSource upstream;

    private Uri uri;
    @Nullable private RandomAccessFile cachedFile;
    private long bytesRemaining;
    private boolean upstreamOpened;
    @Nullable private File cacheFile;
    @Nullable private OutputStream cacheOutput;

    /** With a null upstream only what is in the cache can be read. */
    public CacheDataSource(Cache cache, @Nullable DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String key = CacheUtil.getKey(dataSpec);
        File file = cache.getCachedFile(key);
        // Only a complete cached file is used here; ExoPlayer's CacheDataSource reads cached spans
        // and fetches the gaps from upstream within one request.
        if (file != null) {
            cachedFile = new RandomAccessFile(file, "r");
            cachedFile.seek(dataSpec.absoluteStreamPosition);
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : file.length() - dataSpec.absoluteStreamPosition;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
            return bytesRemaining;
        }
        if (upstream == null) {
            throw new IOException("Not in the cache: " + key);
        }
        long length = upstream.open(dataSpec);
        upstreamOpened = true;
        // Only a whole-resource read from position 0 is stored here; ExoPlayer writes any range it
        // reads from upstream into the cache.
        if (dataSpec.absoluteStreamPosition == 0 && dataSpec.length == C.LENGTH_UNSET) {
            cacheFile = cache.startFile(key);
            cacheOutput = new FileOutputStream(cacheFile);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (cachedFile != null) {
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int bytesRead = cachedFile.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            if (bytesRead == -1) {
                throw new EOFException();
            }
            bytesRemaining -= bytesRead;
            return bytesRead;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (cacheOutput != null) {
            if (bytesRead == C.RESULT_END_OF_INPUT) {
                // The whole resource went through: it becomes the cached copy.
                cacheOutput.close();
                cacheOutput = null;
                cache.commitFile(cacheFile);
                cacheFile = null;
            } else {
                cacheOutput.write(buffer, offset, bytesRead);
            }
        }
        return bytesRead;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return upstreamOpened ? upstream.getUri() : uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cachedFile != null) {
                cachedFile.close();
            }
            if (cacheOutput != null) {
                // Not read to the end: the partial copy is dropped.
                cacheOutput.close();
                // ExoPlayer's cache instead keeps the bytes written so far.
                cacheFile.delete();
            }
            if (upstreamOpened) {
                upstream.close();
            }
        } finally {
            cachedFile = null;
            cacheOutput = null;
            cacheFile = null;
            upstreamOpened = false;
        }
    }
}
