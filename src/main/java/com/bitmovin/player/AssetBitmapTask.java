package com.bitmovin.player;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a bitmap in the background from an http(s) URL, or else from the app's assets
 * ("asset:///name", "file:///android_asset/name" or a plain asset name). The result is the
 * Bitmap, or null when it cannot be loaded.
 */
public class AssetBitmapTask extends AsyncTask<String, Void, Object> {
    private static final String[] ASSET_PREFIXES = {"asset:///", "file:///android_asset/"};

    private AssetManager assetManager;

    public AssetBitmapTask(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    protected Object doInBackground(String... urls) {
        return loadBitmap(assetManager, urls[0]);
    }

    public static Bitmap loadBitmap(AssetManager assetManager, String url) {
        InputStream input = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                input = new URL(url).openStream();
            } else {
                String name = url;
                for (String prefix : ASSET_PREFIXES) {
                    if (name.startsWith(prefix)) {
                        name = name.substring(prefix.length());
                    }
                }
                input = assetManager.open(name);
            }
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
