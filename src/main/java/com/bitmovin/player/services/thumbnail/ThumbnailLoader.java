/*
 * Downloads a WebVTT thumbnail track on a background thread and passes the parsed thumbnails to a
 * callback on the UI thread. doInBackground reads the whole track into memory, from the network
 * for http or https URLs or from the app assets otherwise. It decodes the track with the supplied
 * WebvttDecoder and passes the cues to WebvttThumbnailParser, using the track's directory as the
 * base URL. On failure the list is empty and errorCode is set; onPostExecute hands both to the
 * callback.
 */
package com.bitmovin.player.services.thumbnail;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.bitmovin.player.config.Thumbnail;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttSubtitle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ThumbnailLoader
 *
 * Retrieves and parses thumbnail track.
 */
public class ThumbnailLoader extends AsyncTask<String, Integer, List<Thumbnail>> {
  private static Logger logger = LoggerFactory.getLogger(ThumbnailLoader.class);

  public interface Callback {
    void onThumbnailsLoaded(@NonNull List<Thumbnail> thumbnails, int errorCode);
  }

  private AssetManager assetManager;
  private WebvttDecoder decoder;
  private Callback callback;
  /**
   * Zero means success; set to 4006 when the track cannot be read and to 5002 when it cannot be
   * decoded, then passed along with the list in deliverThumbnails.
   */
  private int errorCode = 0;

  public ThumbnailLoader(AssetManager assetManager, WebvttDecoder decoder, Callback callback) {
    this.assetManager = assetManager;
    this.decoder = decoder;
    this.callback = callback;
  }

  protected List<Thumbnail> downloadThumbnailTrack(String... thumbnailUrls) {
    // Only the first argument is used, so execute must be given at least one URL.
    String thumbnailUrl = thumbnailUrls[0];

    List<Thumbnail> thumbnails = new ArrayList<>();
    if (thumbnailUrl == null) {
      errorCode = 4006;
      return thumbnails;
    }

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    InputStream inputStream = null;
    try {
      if (URLUtil.isNetworkUrl(thumbnailUrl)) {
        URL url = new URL(thumbnailUrl);
        URLConnection urlConnection = url.openConnection();
        // Only the connect timeout is set here, to 10 seconds.
        urlConnection.setConnectTimeout(10 * 1000);
        inputStream = urlConnection.getInputStream();
      } else {
        // Any string that is not an http or https URL is opened as a path inside the app's assets.
        inputStream = assetManager.open(thumbnailUrl);
      }

      // Copies the stream in 1 KB chunks until read returns -1 at the end of the stream.
      byte[] buffer = new byte[1024];
      int byteCount;
      while ((byteCount = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, byteCount);
      }
    } catch (Exception e) {
      logger.warn("Could not download thumbnail track", e);
      errorCode = 4006;
      // Returning from the catch still runs the finally block, so the stream is closed on failure
      // too.
      return thumbnails;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          logger.warn("Could not close input stream", e);
        }
      }
    }

    try {
      // Decode thumbnail track
      WebvttSubtitle subtitle = decoder.decode(outputStream.toByteArray(), outputStream.size(), true);
      String baseUrl = thumbnailUrl.substring(0, Math.max(0, thumbnailUrl.lastIndexOf("/")));
      thumbnails = WebvttThumbnailParser.parseThumbnails(subtitle, baseUrl);
    } catch (SubtitleDecoderException e) {
      errorCode = 5002;
      logger.warn("Could not parse thumbnail track", e);
    }

    return thumbnails;
  }

  @Override
  protected List<Thumbnail> doInBackground(String... thumbnailUrls) {
    return downloadThumbnailTrack(thumbnailUrls);
  }

  @Override
  protected void onPostExecute(List<Thumbnail> thumbnails) {
    deliverThumbnails(thumbnails);
  }

  protected void deliverThumbnails(List<Thumbnail> thumbnails) {
    // Ensures the callback always receives a non-null list, matching its @NonNull parameter.
    if (thumbnails == null) thumbnails = new ArrayList<>();
    callback.onThumbnailsLoaded(thumbnails, this.errorCode);
  }
}
