// Stand-in for ExoPlayer 2.8: reads a local file.
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource extends StreamDataSource {

    private InputStream stream;

    public FileDataSource(@Nullable TransferListener<? super FileDataSource> listener) {
        super(listener);
    }

    @Override
    long openStream(DataSpec dataSpec) throws IOException {
        File file = new File(dataSpec.uri.getPath());
        // Failures come out as plain IOException; ExoPlayer wraps them in FileDataSourceException.
        stream = new FileInputStream(file);
        return file.length();
    }

    @Override
    InputStream getStream() {
        return stream;
    }
}
