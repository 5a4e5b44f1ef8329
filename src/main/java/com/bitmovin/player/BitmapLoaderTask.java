package com.bitmovin.player;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a bitmap in the background from an http(s) URL, or else from the app's assets. The result
 * is null when the image cannot be loaded.
 */
public abstract class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private static final Logger logger = LoggerFactory.getLogger(BitmapLoaderTask.class);

    private final AssetManager assetManager;

    public BitmapLoaderTask(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls[0];
        InputStream inputStream = null;
        try {
            if (URLUtil.isNetworkUrl(url)) {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                inputStream = connection.getInputStream();
            } else {
                inputStream = assetManager.open(url);
            }
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            logger.warn("Could not load image " + url, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    logger.debug("Could not close image stream", e);
                }
            }
        }
    }
}
