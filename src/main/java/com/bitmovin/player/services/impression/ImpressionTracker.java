/*
 * Sends one impression per playback and keeps failed ones for later. Once started, it listens for
 * play, playback finished and source loaded events. The first play after start, after a new source
 * or after a finished playback sends an impression with the license key and package name from
 * PlayerSettings. A failed send stores its time in SharedPreferences, and each successful send
 * resends every stored time and clears the store.
 */
package com.bitmovin.player.services.impression;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImpressionTracker extends ScopedService implements ImpressionCallback, ImpressionService {
    private static final Logger logger = LoggerFactory.getLogger(ImpressionTracker.class);
    private ImpressionSender sender;
    private SharedPreferences preferences;
    /**
     * Cleared by start, by a source load or by a finished playback, so the next play sends again.
     */
    private boolean impressionRecorded;

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            impressionRecorded = false;
        }
    };

    private OnPlaybackFinishedListener playbackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            impressionRecorded = false;
        }
    };

    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            if (!impressionRecorded) {
                impressionRecorded = true;
                PlayerSettings settings = getLicenseInfo();
                sendImpression(null, settings);
            }
        }
    };

    public ImpressionTracker(SharedPreferences preferences, ScopedServices scopedServices) {
        super(ImpressionService.class, scopedServices);
        this.preferences = preferences;

        try {
            // The endpoint can be overridden through the impression.url system property; a
            // malformed URL leaves sender null, and start then registers no listeners.
            URL url = new URL(System.getProperty("impression.url", "https://licensing.player.example/impression"));
            this.sender = new ImpressionSender(url, this);
        } catch (MalformedURLException ex) {
            this.sender = null;
            logger.debug("Could not initialize impression service", ex);
        }
    }

    @Override
    public void start() {
        if (sender == null)
            return;

        super.start();

        impressionRecorded = false;
        getEventDispatcher().addListener(playListener);
        getEventDispatcher().addListener(playbackFinishedListener);
        getEventDispatcher().addListener(sourceLoadedListener);
    }

    @Override
    public void stop() {
        super.stop();
        getEventDispatcher().removeListener(playListener);
        getEventDispatcher().removeListener(playbackFinishedListener);
        getEventDispatcher().removeListener(sourceLoadedListener);
    }

    private EventDispatcher getEventDispatcher() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private PlayerSettings getLicenseInfo() {
        return scopedServices.getService(PlayerSettings.class);
    }

    /**
     * timestamp is null for a live play and holds the stored failure time when an impression is
     * resent.
     */
    private void sendImpression(@Nullable Long timestamp, PlayerSettings settings) {
        ImpressionRequest request = new ImpressionRequest();
        request.setKey(settings.getLicenseKey());
        request.setDomain(settings.getPackageName());

        if (timestamp != null)
            request.setTimestamp(timestamp);

        this.sender.send(request);
    }

    // callback implementation

    @Override
    public void onSuccess(ImpressionRequest request) {
        // Any success, including one for a resent impression, drains the stored timestamps.
        sendStoredImpressions();
    }

    @Override
    public void onFailure(ImpressionRequest request) {
        Long timestamp = request.getTimestamp();

        // A missing or non-positive time is replaced by the current time, so every stored entry
        // has a usable value.
        if (timestamp == null || timestamp <= 0)
            timestamp = new Date().getTime();

        storeTimestamp(timestamp);
    }

    // local storage API


    @SuppressLint("ApplySharedPref")
    private synchronized void storeTimestamp(long timestamp) {
        // Copies the returned set, since SharedPreferences sets must not be modified in place;
        // commit writes synchronously, and the SuppressLint annotation silences the lint warning
        // about it.
        Set<String> allTimestamps = new HashSet<String>(preferences.getStringSet("timestamps", new HashSet<String>()));
        // Times are kept as strings in a set, so two failures with the same millisecond value,
        // e.g. 1000 and 1000, leave one entry.
        allTimestamps.add(String.valueOf(timestamp));
        preferences.edit().putStringSet("timestamps", allTimestamps).commit();
    }

    private synchronized void sendStoredImpressions() {
        Set<String> timestamps = preferences.getStringSet("timestamps", new HashSet<String>());
        // The key is removed before resending, so a resent impression that fails again is stored
        // anew by onFailure. The success callbacks of resent impressions find nothing left to send
        // unless new failures were stored meanwhile.
        preferences.edit().remove("timestamps").apply();

        PlayerSettings settings = getLicenseInfo();
        for (String timestamp : timestamps) {
            // Each stored string is parsed back into the request's timestamp.
            sendImpression(Long.valueOf(timestamp), settings);
        }
    }
}
