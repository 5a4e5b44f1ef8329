package com.bitmovin.player.services.thumbnail;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.services.Service;

/**
 * ThumbnailProvider
 *
 * Retrieves thumbnails and seeks the corresponding thumbnail for a time or position on the timeline.
 */
public interface ThumbnailProvider extends Service {
  /**
   * Returns the thumbnail covering the given playback second, or null when none covers it.
   */
  Thumbnail thumbnailAt(double second);
}
