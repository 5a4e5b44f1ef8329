/*
 * Mirrors the playback, volume and mute state of a cast receiver and forwards playback commands to
 * it. Commands are handed to a main-looper handler and sent through whatever CastSession is
 * current when they run; they are dropped when no session is connected. Playing, paused, stalled,
 * live and buffer queries answer from the last PlayerState pushed by the CastService messenger,
 * and playing and paused fall back to local fields until the first state arrives. start()
 * registers a cast-started listener, a player-state listener and a cast-state listener, and stop()
 * removes them, detaches the session volume listener and clears state. Availability, mute and
 * play/pause/finish transitions are turned into events on the EventDispatcher.
 */
package com.bitmovin.player.services.playback;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.CastAvailableEvent;
import com.bitmovin.player.api.event.data.CastPausedEvent;
import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.CastPlayingEvent;
import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.MutedEvent;
import com.bitmovin.player.api.event.data.UnmutedEvent;
import com.bitmovin.player.api.event.listener.OnCastAvailableListener;
import com.bitmovin.player.api.event.listener.OnCastPausedListener;
import com.bitmovin.player.api.event.listener.OnCastPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnCastPlayingListener;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnMutedListener;
import com.bitmovin.player.api.event.listener.OnUnmutedListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.EventDispatcher;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CastPlayback extends ScopedService implements CastPlaybackControls {
    private static final Logger LOG = LoggerFactory.getLogger(CastPlayback.class);
    /**
     * Bound to the main looper in the constructor; every remote command is routed through it.
     */
    private Handler handler;
    private CastContext castContext;

    /**
     * Refreshed from the cast session by syncCastState, which compares the old and new values to
     * decide whether to emit mute events.
     */
    private boolean muted;
    /**
     * Percentage from 0 to 100, written by setVolume after clamping and by syncCastState from the
     * session level.
     */
    private int volume = 100;
    /**
     * Local play intent; isPlaying and isPaused use it only while playerState is null.
     */
    private boolean playRequested;
    private float playbackSpeed;
    /**
     * Last receiver state; it is null before the first update and after stop, which makes
     * handlePlayerState treat the next update as an initial one.
     */
    private PlayerState playerState;

    /**
     * Emits an availability event only when the state crosses the boundary between
     * NO_DEVICES_AVAILABLE and any other state, in either direction. For example,
     * NO_DEVICES_AVAILABLE to NOT_CONNECTED dispatches, NOT_CONNECTED to CONNECTING does not, and
     * CONNECTING back to NO_DEVICES_AVAILABLE dispatches again.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        // Starting at NO_DEVICES_AVAILABLE makes the first report of any device count as a change.
        // The listener is a single field, so this value survives stop and start.
        private int castState = CastState.NO_DEVICES_AVAILABLE;

        @Override
        public void onCastStateChanged(int state) {
            // we should only dispatch "available" events, once cast state has changed from NO_DEVICES
            // to anything but NO_DEVICES or from anything but NO_DEVICES to NO_DEVICES
            if (state == castState) {
                return;
            }

            if (castState == CastState.NO_DEVICES_AVAILABLE) {
                getEventEmitter().dispatch(OnCastAvailableListener.class, new CastAvailableEvent());
            } else if (state == CastState.NO_DEVICES_AVAILABLE) {
                // Both directions send the same payload-free event, so it does not tell listeners
                // which way availability changed.
                getEventEmitter().dispatch(OnCastAvailableListener.class, new CastAvailableEvent());
            }

            // Updated after dispatching so both branches above compare against the previous state.
            castState = state;
        }
    };

    /**
     * Runs when a cast session starts. It clears local state, hooks the session's volume callback
     * and pulls the initial volume and mute values.
     */
    private OnCastStartedListener castStartedListener = new OnCastStartedListener() {
        @Override
        public void onCastStarted(CastStartedEvent event) {
            // Reset happens before the connection check, so values from an earlier session are
            // cleared even when the new session is not connected.
            resetState();

            CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
            if (!PlayerUtils.isCastConnected(castSession)) {
                return;
            }

            // Without this listener, receiver-side volume and mute changes would never reach
            // syncCastState.
            castSession.addCastListener(castMediaListener);
            syncCastState();
        }
    };

    /**
     * The Cast SDK calls onVolumeChanged when the receiver's volume or mute state changes.
     */
    private Cast.Listener castMediaListener = new Cast.Listener() {
        @Override
        public void onVolumeChanged() {
            syncCastState();
        }
    };

    private OnPlayerStateListener playerStateListener = new OnPlayerStateListener() {
        @Override
        public void onPlayerState(PlayerStateEvent event) {
            handlePlayerState(event.getPlayerState());
        }
    };

    /**
     * Nothing is registered here; listeners are attached only in start().
     */
    public CastPlayback(ScopedServices scopedServices, CastContext castContext) {
        super(CastPlaybackControls.class, scopedServices);
        this.castContext = castContext;
        handler = new Handler(Looper.getMainLooper());
        resetState();
    }

    private void resetState() {
        playRequested = false;
        muted = false;
        volume = 100;
        playbackSpeed = 1.0f;
    }

    @Override
    public void start() {
        super.start();
        // Play intent, mute and speed are reset, but volume keeps its last value.
        playRequested = false;
        muted = false;
        playbackSpeed = 1.0f;

        getEventEmitter().addListener(castStartedListener);
        getCastMessenger().addEventListener(playerStateListener);
        castContext.addCastStateListener(castStateListener);
    }

    @Override
    public void stop() {
        super.stop();
        getEventEmitter().removeListener(castStartedListener);
        castContext.removeCastStateListener(castStateListener);
        getCastMessenger().removeEventListener(playerStateListener);

        // The volume listener can only be detached from a session that is still connected.
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        if (PlayerUtils.isCastConnected(castSession)) {
            castSession.removeCastListener(castMediaListener);
        }

        // Clearing the state means the next update after a restart dispatches a playing, paused or
        // finished event unconditionally.
        playerState = null;
        resetState();
    }

    @Override
    public void play() {
        // Set before posting so isPlaying reports the request at once, even if the command has not
        // run yet or no session exists.
        playRequested = true;
        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                // The session is looked up inside the runnable, so the session current at
                // execution time is used.
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                castSession.getRemoteMediaClient().play();
            }
        });
    }

    @Override
    public void pause() {
        playRequested = false;
        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                castSession.getRemoteMediaClient().pause();
            }
        });
    }

    @Override
    public void seek(final double position) {
        // Seeks are ignored for live streams. Before the first PlayerState, isLive is false, so
        // seeks are sent.
        if (isLive()) {
            return;
        }

        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                // Seconds are converted to milliseconds and truncated: 12.5 becomes 12500, and
                // 1.0004 becomes 1000.
                castSession.getRemoteMediaClient().seek((long) (position * 1000));
            }
        });
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isPaused() {
        // The receiver's state wins; before it arrives, paused is simply the negation of the play
        // request.
        if (playerState != null) {
            return !playerState.isPlaying();
        }
        return !playRequested;
    }

    @Override
    public boolean isPlaying() {
        if (playerState != null) {
            return playerState.isPlaying();
        }
        return playRequested;
    }

    @Override
    public boolean isStalled() {
        if (playerState != null) {
            return playerState.isStalled();
        }
        return false;
    }

    @Override
    public void mute() {
        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                // setMute can throw IOException; on failure the flag is set back to false here, or
                // to true in unmute.
                try {
                    castSession.setMute(true);
                } catch (IOException e) {
                    // muting the cast device failed
                    LOG.debug("Could not mute cast", e);
                    muted = false;
                }
            }
        });
    }

    @Override
    public void unmute() {
        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                try {
                    castSession.setMute(false);
                } catch (IOException e) {
                    // unmuting the cast device failed
                    LOG.debug("Could not unmute cast.", e);
                    muted = true;
                }
            }
        });
    }

    @Override
    public void setVolume(int value) {
        // Clamps to 0..100, so -5 becomes 0, 150 becomes 100 and 42 stays 42. The value is stored
        // immediately so getVolume reflects it before the receiver confirms.
        final int mappedVolume = Math.min(Math.max(value, 0), 100);
        volume = mappedVolume;

        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) {
                    return;
                }

                try {
                    // Maps the percentage to the Cast range 0..1, so 42 becomes 0.42.
                    castSession.setVolume(mappedVolume / 100.0);
                } catch (IOException e) {
                    LOG.debug("Could not set cast volume.", e);
                }

                // Raising the volume above zero while muted also unmutes; unmute goes through the
                // handler again. volume is read at run time, so syncCastState may have changed it
                // by then.
                if (isMuted() && volume > 0) {
                    unmute();
                }
            }
        });
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public boolean isLive() {
        if (playerState != null) {
            return playerState.isLive();
        }
        return false;
    }

    @Override
    public void setTimeShift(double offset) {
        // Sends the offset to the receiver as the remote method "timeShift"; nothing is sent when
        // no CastService is registered.
        if (getCastMessenger() != null) {
            getCastMessenger().callRemoteMethod("timeShift", offset);
        }
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // Zero and negative speeds are rejected. The accepted value is kept locally, so
        // getPlaybackSpeed returns what was requested, not what the receiver reports.
        if (playbackSpeed <= 0) {
            return;
        }
        this.playbackSpeed = playbackSpeed;

        getCastMessenger().callRemoteMethod("setPlaybackSpeed", playbackSpeed);
    }

    @Override
    public float getPlaybackSpeed() {
        return this.playbackSpeed;
    }

    @Override
    public double getVideoBufferLength() {
        // Buffer lengths and dropped frames report 0 until the receiver has sent a state.
        if (playerState == null) {
            return 0;
        }

        return playerState.getVideoBufferLength();
    }

    @Override
    public double getAudioBufferLength() {
        if (playerState == null) {
            return 0;
        }

        return playerState.getAudioBufferLength();
    }

    @Override
    public int getDroppedFrames() {
        if (playerState == null) {
            return 0;
        }

        return playerState.getDroppedFrames();
    }

    /**
     * Pulls volume and mute from the connected session and emits Muted or Unmuted only when the
     * mute flag actually changes; volume changes alone emit nothing.
     */
    private void syncCastState() {
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        if (!PlayerUtils.isCastConnected(castSession)) {
            return;
        }

        boolean prevMuted = muted;

        // the cast volume is a double between 0 - 1, where we have an int between 0 and 100, therefore
        // we have to map it
        volume = (int) Math.round(castSession.getVolume() * 100);
        // Mute is read separately from the level, so a session can be muted while keeping a level
        // such as 37 (from 0.37).
        muted = castSession.isMute();

        if (muted != prevMuted) {
            if (muted) {
                getEventEmitter().dispatch(OnMutedListener.class, new MutedEvent());
            } else {
                getEventEmitter().dispatch(OnUnmutedListener.class, new UnmutedEvent());
            }
        }
    }

    /**
     * The first state after start or stop dispatches exactly one event describing it. Later states
     * dispatch only on transitions, and reaching the end takes priority over a play/pause change.
     */
    private void handlePlayerState(PlayerState newState) {
        PlayerState prevState = playerState;
        playerState = newState;

        if (prevState == null) {
            // Ended is checked first, so a state that is both ended and playing yields only the
            // finished event.
            if (newState.hasEnded()) {
                getEventEmitter().dispatch(OnCastPlaybackFinishedListener.class, new CastPlaybackFinishedEvent());
            } else if (newState.isPlaying()) {
                getEventEmitter().dispatch(OnCastPlayingListener.class, new CastPlayingEvent());
            } else {
                getEventEmitter().dispatch(OnCastPausedListener.class, new CastPausedEvent());
            }
        } else {
            // Finished fires only when hasEnded turns true. For example, going from playing and
            // not ended to ended and not playing sends finished and no paused event. Leaving the
            // ended state falls through to the play/pause comparison.
            if (newState.hasEnded() != prevState.hasEnded() && newState.hasEnded()) {
                getEventEmitter().dispatch(OnCastPlaybackFinishedListener.class, new CastPlaybackFinishedEvent());
            } else if (newState.isPlaying() != prevState.isPlaying()) {
                if (newState.isPlaying()) {
                    getEventEmitter().dispatch(OnCastPlayingListener.class, new CastPlayingEvent());
                } else {
                    getEventEmitter().dispatch(OnCastPausedListener.class, new CastPausedEvent());
                }
            }
        }
    }

    /**
     * Services are fetched from scopedServices on every call rather than cached.
     */
    private EventDispatcher getEventEmitter() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private CastService getCastMessenger() {
        return scopedServices.getService(CastService.class);
    }
}
