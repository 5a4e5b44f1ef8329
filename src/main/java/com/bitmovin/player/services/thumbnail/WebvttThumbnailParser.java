package com.bitmovin.player.services.thumbnail;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.util.PlayerUtils;
import com.google.android.exoplayer2.text.webvtt.WebvttCue;
import com.google.android.exoplayer2.text.webvtt.WebvttSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * WebvttThumbnailParser
 *
 * Parses WebvttCue's into Thumbnails.
 */
public class WebvttThumbnailParser {

  @NonNull
  public static List<Thumbnail> parseThumbnails(@NonNull WebvttSubtitle subtitle, @NonNull String trackUrl) {
    List<Thumbnail> thumbnails = new ArrayList<>();
    List<WebvttCue> cues = subtitle.getCues();
    for (int i = 0; i < cues.size(); i++) {
      Thumbnail thumbnail = parseCue(cues.get(i), trackUrl);
      if (thumbnail != null) thumbnails.add(thumbnail);
    }

    return thumbnails;
  }

  /**
   * Cue times are in microseconds and are converted to seconds. Cues with empty text yield null
   * and are skipped by the caller.
   */
  public static Thumbnail parseCue(@NonNull WebvttCue cue, @NonNull String thumbnailBaseUrl) {
    double startTime = PlayerUtils.microsToSeconds(cue.startTime);
    double endTime = PlayerUtils.microsToSeconds(cue.endTime);
    CharSequence text = cue.text;
    if (text == null || text.length() == 0) return null;

    return parseThumbnail(text.toString(), thumbnailBaseUrl, startTime, endTime);
  }

  /**
   * The text is an image path, optionally followed by a fragment like "#xywh=0,0,160,90". Letters
   * before '=' are paired by position with the comma-separated values. Fields that are absent or
   * not numbers stay -1.
   */
  public static Thumbnail parseThumbnail(@NonNull String thumbnailUrl, @NonNull String thumbnailBaseUrl,
                                         double startTime, double endTime) {
    int x = -1, y = -1, width = -1, height = -1;

    int fragmentIdentifierIndex = thumbnailUrl.lastIndexOf("#");
    // Only a fragment with '=' after it carries coordinates. A '#' at index 0 is not parsed for
    // coordinates either, though the image path then becomes empty.
    int valuesStartIndex = thumbnailUrl.indexOf('=', Math.max(fragmentIdentifierIndex, 0));
    if (fragmentIdentifierIndex > 0 && valuesStartIndex > 0) {
      String urlParams = thumbnailUrl.substring(fragmentIdentifierIndex + 1, valuesStartIndex).toLowerCase();
      String[] urlParamValues = thumbnailUrl.substring(valuesStartIndex + 1).split(",");
      for (int i = 0; i < valuesStartIndex - 1 - fragmentIdentifierIndex; i++) {
        // Stops when there are fewer values than letters.
        if (i >= urlParamValues.length) break;
        switch (urlParams.charAt(i)) {
          case 'x':
            x = PlayerUtils.parseIntOrDefault(urlParamValues[i], -1);
            break;
          case 'y':
            y = PlayerUtils.parseIntOrDefault(urlParamValues[i], -1);
            break;
          case 'w':
            width = PlayerUtils.parseIntOrDefault(urlParamValues[i], -1);
            break;
          case 'h':
            height = PlayerUtils.parseIntOrDefault(urlParamValues[i], -1);
            break;
          default:
            break;
        }
      }
    }

    // Without a fragment the whole text is the image path
    String imageUrl = fragmentIdentifierIndex >= 0
        ? thumbnailUrl.substring(0, fragmentIdentifierIndex)
        : thumbnailUrl;

    Uri baseUri = Uri.parse(thumbnailBaseUrl);
    Uri imageUri = Uri.parse(imageUrl);
    // An absolute image URL is used as it is; a path is appended as it is written, so a "/"
    // inside it stays a separator.
    Uri.Builder uriBuilder = imageUri.isAbsolute()
        ? imageUri.buildUpon()
        : baseUri.buildUpon().appendEncodedPath(imageUrl);

    return new Thumbnail(startTime, endTime, x, y, width, height, uriBuilder.build(), thumbnailUrl);
  }
}
