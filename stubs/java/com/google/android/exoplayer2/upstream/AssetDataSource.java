// Stand-in for ExoPlayer 2.8: reads an asset of the app (asset:///path or file:///android_asset/path).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource extends StreamDataSource {

    private final AssetManager assetManager;
    private InputStream stream;

    public AssetDataSource(Context context, @Nullable TransferListener<? super AssetDataSource> listener) {
        super(listener);
        this.assetManager = context.getAssets();
    }

    @Override
    long openStream(DataSpec dataSpec) throws IOException {
        String path = dataSpec.uri.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring("/android_asset/".length());
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Position and length are ignored here. ExoPlayer skips to the position.
        stream = assetManager.open(path, AssetManager.ACCESS_RANDOM);
        return C.LENGTH_UNSET;
    }

    @Override
    InputStream getStream() {
        return stream;
    }
}
