package com.bitmovin.player.services.timing;

import com.bitmovin.player.services.Service;

/**
 * PlaybackTimeProvider
 *
 * Retrieves current playback time from various sources.
 */
public interface PlaybackTimeProvider extends Service {

  /**
   * All values are in seconds.
   */
  double getCurrentTime();
  double getDuration();

  /**
   * Time shifts are zero or negative, measured back from the live edge.
   */
  double getMaxTimeShift();
  double getTimeShift();
}
