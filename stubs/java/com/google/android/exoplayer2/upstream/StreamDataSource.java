// Stand-in for ExoPlayer 2.8: the common part of the local data sources (file, asset, content),
// which read a stream opened for the DataSpec and report to their TransferListener.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

abstract class StreamDataSource implements DataSource {

    @Nullable private final TransferListener<Object> listener;
    @Nullable private Uri uri;
    @Nullable private InputStream inputStream;
    private long bytesRemaining;
    private boolean opened;

    @SuppressWarnings("unchecked")
    StreamDataSource(@Nullable TransferListener<?> listener) {
        this.listener = (TransferListener<Object>) listener;
    }

    /** Opens the resource at dataSpec.uri; returns its whole length, or C.LENGTH_UNSET. */
    abstract long openStream(DataSpec dataSpec) throws IOException;

    /** The stream openStream opened, at the start of the resource. */
    abstract InputStream getStream();

    /**
     * Open, read and close failures pass through as plain IOException; ExoPlayer's file, asset and
     * content sources wrap them in their own exception types.
     */
    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        long totalLength = openStream(dataSpec);
        inputStream = getStream();
        long skipped = 0;
        while (skipped < dataSpec.position) {
            long count = inputStream.skip(dataSpec.position - skipped);
            if (count <= 0) {
                throw new EOFException();
            }
            skipped += count;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            // A negative remaining length is not rejected here; ExoPlayer's FileDataSource throws
            // EOFException for it.
            bytesRemaining = totalLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : totalLength - dataSpec.position;
        }
        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return bytesRemaining;
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int bytesRead = inputStream.read(buffer, offset, toRead);
        if (bytesRead == -1) {
            if (bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= bytesRead;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, bytesRead);
        }
        return bytesRead;
    }

    @Nullable
    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final void close() throws IOException {
        uri = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            closeStream();
        } finally {
            inputStream = null;
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }

    /** Releases what openStream held besides the stream. */
    void closeStream() throws IOException {
    }
}
