/*
 * Loads one image off the main thread. doInBackground passes its first argument, together with the
 * asset manager from the constructor, to the static loadBitmap, which the other loader task also
 * calls. loadBitmap opens either a network connection or an asset stream, decodes it, and closes
 * whatever stream it opened on every path.
 */
package com.bitmovin.player;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a bitmap in the background from an http(s) URL, or else from the app's assets
 * ("asset:///name", "file:///android_asset/name" or a plain asset name). The result is the
 * Bitmap, or null when it cannot be loaded. {@link BitmapLoaderTask} loads with the same method.
 */
public class AssetBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private static final Logger logger = LoggerFactory.getLogger(AssetBitmapTask.class);
    private static final String[] ASSET_PREFIXES = {"asset:///", "file:///android_asset/"};

    private AssetManager assetManager;

    public AssetBitmapTask(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is loaded; further arguments are ignored.
        return loadBitmap(assetManager, urls[0]);
    }

    public static Bitmap loadBitmap(AssetManager assetManager, String url) {
        InputStream input = null;
        try {
            if (URLUtil.isNetworkUrl(url)) {
                URLConnection connection = new URL(url).openConnection();
                // Connect and read each get ten seconds; a timeout is caught below and gives null.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                input = connection.getInputStream();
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
        } catch (Exception e) {
            logger.warn("Could not load image " + url, e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.debug("Could not close image stream", e);
                }
            }
        }
    }
}
