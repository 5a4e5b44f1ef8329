/*
 * Serves playback time, duration and time shift for a cast session from the latest PlayerState
 * sent by the CastService. The player-state listener is registered in start and removed in stop.
 * It stores each new state and dispatches a CastTimeUpdatedEvent for the first state and whenever
 * the current time or duration changes. Each getter returns 0 while no state is held, and stop
 * clears the state, so values from an ended session are not served.
 */
package com.bitmovin.player.services.timing;

import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent;
import com.bitmovin.player.api.event.listener.OnCastTimeUpdatedListener;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.PlaybackConfiguration;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.settings.PlayerSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CastPlaybackTime
 *
 * This class is responsible for providing current playback information from the Chromecast Receiver.
 */
public class CastPlaybackTime extends ScopedService implements PlaybackTimeProvider {
  private static final Logger logger = LoggerFactory.getLogger(CastPlaybackTime.class);

  /**
   * Most recent state from the receiver; null before the first event and after stop.
   */
  private PlayerState playerState;

  public CastPlaybackTime(ScopedServices services) {
    super(PlaybackTimeProvider.class, services);
  }

  @Override
  public void start() {
    super.start();
    getCastService().addEventListener(playerStateListener);
  }

  @Override
  public void stop() {
    super.stop();
    playerState = null;
    getCastService().removeEventListener(playerStateListener);
  }

  @Override
  public double getCurrentTime() {
    if (playerState != null) {
      return playerState.getCurrentTime();
    }

    return 0d;
  }

  @Override
  public double getDuration() {
    // Whether the stream is live comes from CastPlaybackControls rather than the receiver state,
    // so a live stream reports an infinite duration even before any state arrives.
    if (getPlaybackState().isLive()) return Double.POSITIVE_INFINITY;

    if (playerState != null) {
      return playerState.getDuration();
    }

    return 0d;
  }

  @Override
  public double getMaxTimeShift() {
    PlaybackConfiguration playbackConfig = getConfigService().getPlayerConfiguration().getPlaybackConfiguration();
    // When time shift is disabled in the playback configuration, there is no DVR range at all.
    if (!playbackConfig.getTimeShiftEnabled()) return 0d;

    if (playerState != null) {
      double playerTimeShift = playerState.getMaxTimeShift();
      // The max time shift is negative, and a window no deeper than the max buffer length counts
      // as no DVR range. For example, with a max buffer length of 30, -20 returns 0 and -120
      // returns -120.
      if (Math.abs(playerTimeShift) > getConfigService().getMaxBufferLength()) {
        return playerTimeShift;
      }

      return 0d;
    }

    return 0d;
  }

  @Override
  public double getTimeShift() {
    if (playerState != null) {
      return playerState.getTimeShift();
    }

    return 0d;
  }

  private OnPlayerStateListener playerStateListener = new OnPlayerStateListener() {
    @Override
    public void onPlayerState(PlayerStateEvent event) {
      PlayerState oldState = playerState;
      PlayerState newState = event.getPlayerState();

      // Stored before dispatching, so listeners that call the getters already see the new values.
      playerState = newState;

      // A change in other fields alone, such as time shift, triggers no event.
      if (oldState == null) {
        getEventService().dispatch(OnCastTimeUpdatedListener.class, new CastTimeUpdatedEvent());
      } else if (oldState.getCurrentTime() != newState.getCurrentTime()
          || oldState.getDuration() != newState.getDuration()) {
        getEventService().dispatch(OnCastTimeUpdatedListener.class, new CastTimeUpdatedEvent());
      }
    }
  };


  private EventDispatcher getEventService() {
    return scopedServices.getService(EventDispatcher.class);
  }

  private CastPlaybackControls getPlaybackState() {
    return scopedServices.getService(CastPlaybackControls.class);
  }

  private PlayerSettings getConfigService() {
    return scopedServices.getService(PlayerSettings.class);
  }

  private CastService getCastService() {
    return scopedServices.getService(CastService.class);
  }
}
