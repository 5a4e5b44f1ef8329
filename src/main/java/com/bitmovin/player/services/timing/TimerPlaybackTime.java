/*
 * Derives playback time, duration and time shift from the PlaybackEngine's ExoPlayer timeline, and
 * drives TimeChanged and DvrWindowExceeded events from a java.util.Timer. Player events switch
 * between two periodic tasks: play starts a 25 ms time-update task, while pause and stall start on
 * live streams, and any time shift, start a 100 ms DVR check. Both tasks only post their work to
 * the main thread, where the player is read and events are dispatched. A source unload replaces
 * the Timer, dropping every scheduled task. Time shifts are negative seconds behind the live edge.
 */
package com.bitmovin.player.services.timing;

import com.bitmovin.player.api.event.data.DvrWindowExceededEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.StallEndedEvent;
import com.bitmovin.player.api.event.data.StallStartedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.data.TimeShiftEvent;
import com.bitmovin.player.api.event.listener.OnDvrWindowExceededListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnStallEndedListener;
import com.bitmovin.player.api.event.listener.OnStallStartedListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.api.event.listener.OnTimeShiftListener;
import com.bitmovin.player.config.PlaybackConfiguration;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerPlaybackTime
 *
 * This class is responsible for providing current playback information from the player.
 * Additionally, it provides the means for checking the default timeline of the stream.
 */
public class TimerPlaybackTime extends ScopedService implements PlaybackTimeProvider {

  private PlaybackEngine player;

  private TimerTask timeUpdateTask;
  private TimerTask dvrCheckTask;

  /**
   * Recreated by resetTimers on start and on source unload; a cancelled Timer accepts no new
   * tasks, so later tasks go onto the new one.
   */
  private Timer timer;
  /**
   * The timer only keeps time: player state and listeners, views among them, belong to the main
   * thread, so each tick runs there.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Time last sent in a TimeChangedEvent; reset to 0 along with the timer.
   */
  private double lastTime = 0;
  /**
   * Set once the update task reported the DVR window as exceeded, so it reports that once per play.
   */
  private boolean dvrWindowExceeded = false;

  /**
   * In seconds; smaller moves send no event. At normal speed each 25 ms tick advances 0.025 s, so
   * an event fires on the ninth tick, 0.225 s after the last one.
   */
  private final double timeChangeThreshold = 0.2;

  public TimerPlaybackTime(ScopedServices services, PlaybackEngine player) {
    super(PlaybackTimeProvider.class, services);
    this.player = player;
  }

  @Override
  public void start() {
    super.start();
    // A new Timer on each start, because stop cancels the old one and a cancelled Timer cannot
    // schedule again.
    resetTimers();

    getEventService().addListener(playListener);
    getEventService().addListener(pausedListener);
    getEventService().addListener(stallStartedListener);
    getEventService().addListener(stallEndedListener);
    getEventService().addListener(timeShiftListener);
    getEventService().addListener(sourceUnloadedListener);
  }

  private void resetTimers() {
    if (timer != null) {
      timer.cancel();
    }

    lastTime = 0;
    timer = new Timer();
  }

  @Override
  public void stop() {
    // Cancels both tasks at once; runnables already posted to the main thread check isStarted
    // before doing anything.
    timer.cancel();

    getEventService().removeListener(playListener);
    getEventService().removeListener(pausedListener);
    getEventService().removeListener(stallStartedListener);
    getEventService().removeListener(stallEndedListener);
    getEventService().removeListener(timeShiftListener);
    getEventService().removeListener(sourceUnloadedListener);

    super.stop();
  }

  @Override
  public double getCurrentTime() {
    // Return time relative to active window
    Timeline timeline = player.getTimeline();
    int windowIndex = player.getCurrentWindowIndex();
    // The time is relative to the start of the window's first period. For example, a position of
    // 65 000 ms with a period offset of 5 000 ms gives 60.0 s. An empty timeline or an
    // out-of-range index returns 0.
    if (windowIndex < 0 || windowIndex >= timeline.getWindowCount()) return 0;

    Timeline.Window window = new Timeline.Window();
    timeline.getWindow(windowIndex, window);
    int periodIndex = window.firstPeriodIndex;

    Timeline.Period period = new Timeline.Period();
    if (periodIndex < 0 || periodIndex >= timeline.getPeriodCount()) return 0;

    timeline.getPeriod(periodIndex, period);
    long playerTime = player.getCurrentPosition() - period.getPositionInWindowMs();
    return playerTime / 1000.0d;
  }

  @Override
  public double getDuration() {
    if (getPlaybackState().isLive()) return Double.POSITIVE_INFINITY;
    // An unknown duration (C.TIME_UNSET, a large negative sentinel) is reported as 0 instead of
    // being divided.
    if (player.getDuration() == C.TIME_UNSET) return 0;
    return player.getDuration() / 1000.0d;
  }

  @Override
  public double getMaxTimeShift() {
    PlaybackConfiguration config =
        getConfigService().getPlayerConfiguration().getPlaybackConfiguration();
    // There is no DVR range unless the stream is live and time shift is enabled.
    if (getPlaybackState() == null
        || !getPlaybackState().isLive() || !config.isTimeShiftEnabled()) {
      return 0;
    }

    double maxTimeShift = 0;

    Timeline timeline = player.getTimeline();
    if (timeline.getWindowCount() > 0) {
      Timeline.Window window = new Timeline.Window();
      timeline.getWindow(0, window);
      if (window.isSeekable) {
        // The default position is the live edge's offset into the window, so the window start lies
        // that far behind it; a default position of 120 000 ms gives -120.0.
        maxTimeShift = -window.getDefaultPositionMs() / 1000.0d;
        // Windows no deeper than the max buffer length count as having no time shift; with a 30 s
        // max buffer, -20 returns 0 and -120 returns -120.
        if (maxTimeShift < -getConfigService().getMaxBufferLength()) return maxTimeShift;
      }
    }

    return 0d;
  }

  @Override
  public double getTimeShift() {
    if (!isLiveStream()) return 0;

    Timeline timeline = player.getTimeline();
    if (timeline.getWindowCount() > 0) {
      Timeline.Window window = new Timeline.Window();
      timeline.getWindow(0, window);

      double timeShift = player.getCurrentPosition() - window.getDefaultPositionMs();
      timeShift = timeShift / 1000.0d;

      // Negative seconds behind the live edge, clamped so it never goes below the max time shift.
      // For example, a position of 30 000 ms with a default of 120 000 ms gives -90, and with a
      // max of -60 the result is -60.
      return Math.max(timeShift, getMaxTimeShift());
    }

    return 0d;
  }

  private void startTimeUpdates() {
    cancelTask(timeUpdateTask);
    // Each play re-arms the update task's one-time DVR report.
    dvrWindowExceeded = false;

    timeUpdateTask = new TimerTask() {
      @Override
      public void run() {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // A tick can still arrive after stop; it is skipped.
            if (!isStarted()) return;
        double currentTime = getCurrentTime();
        if (Math.abs(currentTime - lastTime) > timeChangeThreshold) {
          lastTime = currentTime;
          getEventService().dispatch(OnTimeChangedListener.class, new TimeChangedEvent(currentTime));
        }

        // While playing live, the DVR check runs inside the update task instead of in a separate
        // task, and stops once it has fired, as that task does.
        if (isLiveStream() && !dvrWindowExceeded) dvrWindowExceeded = checkDvrWindowExceeded();
          }
        });
      }
    };

    // Runs at once and then every 25 ms; with a fixed rate, missed ticks are caught up, and each
    // tick posts one runnable.
    timer.scheduleAtFixedRate(timeUpdateTask, 0, 25);
  }

  private boolean checkDvrWindowExceeded() {
    Timeline timeline = player.getTimeline();
    if (timeline.getWindowCount() > 0) {
      Timeline.Window window = new Timeline.Window();
      timeline.getWindow(0, window);

      double windowStart = window.getDefaultPositionMs() / 1000.0d;
      double minBufferLength = getConfigService().getMinBufferLength();
      double currentPlayerPosition = player.getCurrentPosition() / 1000.0d;

      // Playback is still inside the DVR window while position plus min buffer length reaches the
      // window start plus the negative max time shift. For example, with a window start of 120, a
      // max shift of -100 and a min buffer of 5, position 15 is inside (20 ≥ 20) and position 14
      // is not.
      if (currentPlayerPosition + minBufferLength >= windowStart + getMaxTimeShift()) {
        return false;
      }
    }

    // Also reached when the timeline has no windows, so an empty timeline counts as exceeded.
    getEventService().dispatch(OnDvrWindowExceededListener.class, new DvrWindowExceededEvent());
    return true;
  }

  private boolean isLiveStream() {
    return getPlaybackState() != null && getPlaybackState().isLive();
  }

  private boolean isPlaying() {
    return getPlaybackState() != null && getPlaybackState().isPlaying();
  }

  private void startDvrCheck() {
    cancelTask(dvrCheckTask);

    dvrCheckTask = new TimerTask() {
      @Override
      public void run() {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
        // Here cancel() resolves to the enclosing TimerTask, because Runnable has no such method,
        // so the check stops after its first report.
        if (isStarted() && checkDvrWindowExceeded()) {
          cancel();
        }
          }
        });
      }
    };

    // Runs at once and then every 100 ms.
    timer.scheduleAtFixedRate(dvrCheckTask, 0, 100);
  }

  private void cancelTask(TimerTask task) {
    if (task != null) task.cancel();
  }

  private OnPlayListener playListener = new OnPlayListener() {
    @Override
    public void onPlay(PlayEvent event) {
      // Playing replaces the standalone DVR check with the update task, which runs the check
      // itself on live streams.
      cancelTask(dvrCheckTask);
      startTimeUpdates();
    }
  };

  private OnPausedListener pausedListener = new OnPausedListener() {
    @Override
    public void onPaused(PausedEvent event) {
      // On live streams the DVR check keeps running while paused; time updates stop, so no
      // TimeChanged events go out.
      cancelTask(timeUpdateTask);
      if (isLiveStream()) startDvrCheck();
    }
  };

  private OnStallStartedListener stallStartedListener = new OnStallStartedListener() {
    @Override
    public void onStallStarted(StallStartedEvent event) {
      // The update task is not cancelled here, so on live streams the standalone check runs
      // alongside it during the stall.
      if (isLiveStream()) startDvrCheck();
    }
  };

  private OnStallEndedListener stallEndedListener = new OnStallEndedListener() {
    @Override
    public void onStallEnded(StallEndedEvent event) {
      // The standalone check ends only if playback has resumed; a stall that ends while paused
      // leaves it running.
      if (isLiveStream() && isPlaying())  {
        cancelTask(dvrCheckTask);
      }
    }
  };

  private OnTimeShiftListener timeShiftListener = new OnTimeShiftListener() {
    @Override
    public void onTimeShift(TimeShiftEvent event) {
      // Any time shift restarts the DVR check, whether or not the stream is live.
      startDvrCheck();
    }
  };

  private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
    @Override
    public void onSourceUnloaded(SourceUnloadedEvent event) {
      // Replacing the Timer drops both tasks, and the next play schedules its task on the new
      // Timer.
      resetTimers();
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
}
