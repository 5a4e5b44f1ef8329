// Stand-in for ExoPlayer 2.8: reads a content:// uri through the ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ContentDataSource extends StreamDataSource {

    private final ContentResolver resolver;
    private AssetFileDescriptor descriptor;
    private InputStream stream;

    public ContentDataSource(Context context, @Nullable TransferListener<? super ContentDataSource> listener) {
        super(listener);
        this.resolver = context.getContentResolver();
    }

    @Override
    long openStream(DataSpec dataSpec) throws IOException {
        descriptor = resolver.openAssetFileDescriptor(dataSpec.uri, "r");
        if (descriptor == null) {
            throw new FileNotFoundException("Could not open file descriptor for: " + dataSpec.uri);
        }
        // Position is ignored here. ExoPlayer skips to the descriptor's start offset plus the
        // position.
        stream = descriptor.createInputStream();
        long length = descriptor.getLength();
        return length == AssetFileDescriptor.UNKNOWN_LENGTH ? C.LENGTH_UNSET : length;
    }

    @Override
    InputStream getStream() {
        return stream;
    }

    @Override
    void closeStream() throws IOException {
        if (descriptor != null) {
            descriptor.close();
            descriptor = null;
        }
    }
}
