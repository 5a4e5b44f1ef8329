package com.bitmovin.player;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads a bitmap in the background from an http(s) URL, or else from the app's assets, as
 * {@link AssetBitmapTask#loadBitmap} does. The result is null when the image cannot be loaded.
 */
public abstract class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private final AssetManager assetManager;

    public BitmapLoaderTask(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is loaded, so at least one must be passed to execute.
        return AssetBitmapTask.loadBitmap(assetManager, urls[0]);
    }
}
