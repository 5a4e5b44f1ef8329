/*
 * Holds player settings: a replaceable PlayerConfiguration plus fixed timeout, licensing URL and
 * buffer values, with app details (package name, license key from manifest meta-data, user agent)
 * read from the Android context. Codec priorities and tunneling are computed on each call from the
 * current configuration, so they follow any later setter call. Both setters announce the change
 * through the EventDispatcher found in the scoped services, when one is there.
 */
package com.bitmovin.player.services.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bitmovin.player.R;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.VRContentType;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.google.android.exoplayer2.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerSettingsImpl extends ScopedService implements PlayerSettings {
    private static final Logger logger = LoggerFactory.getLogger(PlayerSettingsImpl.class);
    private Context context;
    /**
     * Used only to look up the event dispatcher after a configuration change; when null, changes
     * are stored but not announced.
     */
    private ScopedServices serviceManager;
    /**
     * Never null: the constructor creates a default and setPlayerConfiguration rejects null, while
     * setSourceConfiguration changes this object in place.
     */
    private PlayerConfiguration playerConfiguration;

    /**
     * Forty seconds; like the values below, no setter in this class changes it.
     */
    private int timeoutMs = 40000;
    private String licensingUrl = "https://licensing.example/licensing";
    private double maxBufferLength = 40d;
    private double minBufferLength = 10d;
    private double bufferThreshold = 30d;

    /**
     * Create a new instance of PlayerSettings
     *
     * @param serviceManager Associated ServiceManager.
     * @param context        Application context.
     */
    public PlayerSettingsImpl(ScopedServices serviceManager, Context context) {
        super(PlayerSettings.class);
        this.context = context;
        this.serviceManager = serviceManager;
        this.playerConfiguration = new PlayerConfiguration();
    }

    @NonNull
    private static String[] resolveVideoCodecPriority(@Nullable PlayerConfiguration playerConfiguration) {
        // A null configuration yields an empty array, keeping the @NonNull promise.
        if (playerConfiguration == null) return new String[0];

        // Take the first available configuration.
        String[] codecPriorities;
        // The source item's list wins over the playback configuration's: source [hevc] and
        // playback [avc] give [hevc], while a source item with no list falls back to [avc].
        SourceItem sourceItem = playerConfiguration.getSourceItem();
        if (sourceItem != null
                && sourceItem.getVideoCodecPriority() != null) {
            codecPriorities = sourceItem.getVideoCodecPriority();
        } else {
            codecPriorities = playerConfiguration.getPlaybackConfiguration().getVideoCodecPriority();
        }

        // A missing list at both levels yields an empty array rather than null.
        return codecPriorities != null ? codecPriorities : new String[0];
    }

    @NonNull
    private static String[] resolveAudioCodecPriority(@Nullable PlayerConfiguration playerConfiguration) {
        if (playerConfiguration == null) return new String[0];

        // Take the first available configuration.
        String[] codecPriorities;
        // Same precedence as for video: the source item's audio list first, then the playback
        // configuration's.
        SourceItem sourceItem = playerConfiguration.getSourceItem();
        if (sourceItem != null
                && sourceItem.getAudioCodecPriority() != null) {
            codecPriorities = sourceItem.getAudioCodecPriority();
        } else {
            codecPriorities = playerConfiguration.getPlaybackConfiguration().getAudioCodecPriority();
        }

        return codecPriorities != null ? codecPriorities : new String[0];
    }

    private static boolean resolveTunneling(@Nullable PlayerConfiguration playerConfiguration) {
        if (playerConfiguration == null) return false;

        SourceItem sourceItem = playerConfiguration.getSourceItem();
        // Any VR content type other than NONE forces false, even when the playback configuration
        // enables tunneling.
        if (sourceItem != null && sourceItem.getVrConfiguration().getVrContentType() != VRContentType.NONE) {
            // no tunneling for VR content
            return false;
        }

        // Non-VR content, or no source item, uses the playback configuration's flag as is.
        return playerConfiguration.getPlaybackConfiguration().isTunneledPlaybackEnabled();
    }

    @Nullable
    public String getLicenseKey() {
        // Stays null when the package has no meta-data, the key is absent, or the package cannot
        // be found.
        String licenseKey = null;
        try {
            // GET_META_DATA is needed for Android to fill appInfo.metaData at all.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                licenseKey = metaData.getString("BITMOVIN_PLAYER_LICENSE_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.debug("package name could not be resolved", e);
        }
        return licenseKey;
    }

    public String getPackageName() {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * @return user agent
     */
    public String getUserAgent() {
        // Built by ExoPlayer's Util from the app_name string resource.
        return Util.getUserAgent(context, context.getString(R.string.app_name));
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public String getLicensingUrl() {
        return this.licensingUrl;
    }

    /**
     * Sets the {@link PlayerConfiguration}
     *
     * @param playerConfiguration the new {@link PlayerConfiguration}
     */
    @Override
    public void setPlayerConfiguration(PlayerConfiguration playerConfiguration) {
        // Rejecting null here keeps every getter free of a null configuration.
        if (playerConfiguration == null) {
            throw new IllegalArgumentException("playerConfiguration must not be null");
        }
        this.playerConfiguration = playerConfiguration;

        // The event is sent after the new configuration is stored, so listeners reading settings
        // already see it.
        if (getEventDispatcher() != null) {
            getEventDispatcher().dispatch(OnConfigurationUpdatedListener.class, new ConfigurationUpdatedEvent(playerConfiguration));
        }
    }

    /**
     * Sets the SourceConfiguration.
     *
     * @param sourceConfiguration SourceConfiguration to set. Must not be null.
     */
    @Override
    public void setSourceConfiguration(SourceConfiguration sourceConfiguration) {
        if (sourceConfiguration == null) {
            throw new IllegalArgumentException("SourceConfiguration must not be null");
        }

        // Changes the current configuration object in place; the event below carries that same
        // object.
        playerConfiguration.setSourceConfiguration(sourceConfiguration);

        if (getEventDispatcher() != null) {
            getEventDispatcher().dispatch(OnConfigurationUpdatedListener.class, new ConfigurationUpdatedEvent(playerConfiguration));
        }
    }

    /**
     * Gets the configuration
     *
     * @return playerConfiguration
     */
    public PlayerConfiguration getPlayerConfiguration() {
        return playerConfiguration;
    }

    /**
     * @return List of codec names ordered by priority.
     */
    @NonNull
    @Override
    public String[] getVideoCodecPriorities() {
        // Resolved on every call, so a later setter call changes the result.
        return resolveVideoCodecPriority(getPlayerConfiguration());
    }

    /**
     * @return List of audio codec names ordered by priority.
     */
    @NonNull
    @Override
    public String[] getAudioCodecPriorities() {
        return resolveAudioCodecPriority(getPlayerConfiguration());
    }

    /**
     * @return whether tunneling is enabled
     */
    @Override
    public boolean isTunnelingEnabled() {
        return resolveTunneling(getPlayerConfiguration());
    }

    @Override
    public double getMaxBufferLength() {
        return maxBufferLength;
    }

    @Override
    public double getMinBufferLength() {
        return minBufferLength;
    }

    @Override
    public double getBufferThreshold() {
        return bufferThreshold;
    }

    private EventDispatcher getEventDispatcher() {
        // No scoped services means no dispatcher, so callers skip the update event.
        if (this.serviceManager == null) {
            return null;
        }

        return this.serviceManager.getService(EventDispatcher.class);
    }

    @Override
    public String getPlayerVersion() {
        // Returns a fixed string literal.
        return "2.15.0";
    }
}
