package com.bitmovin.player.services.settings;

import android.support.annotation.NonNull;

import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.services.Service;

/**
 * Interfaces that contains the player settings
 */
public interface PlayerSettings extends Service {
    /**
     * @return license key of the player
     */
    String getLicenseKey();

    /**
     * @return player Version
     */
    String getPlayerVersion();

    /**
     * @return package name
     */
    String getPackageName();
    String getUserAgent();

    /**
     * @return licensing URL
     */
    String getLicensingUrl();

    /**
     * @return timeout used for the requests
     */
    int getTimeoutMs();

    /**
     * @return max buffer length
     */
    double getMaxBufferLength();

    /**
     * @return min buffer length
     */
    double getMinBufferLength();

    /**
     * @return buffer threshold
     */
    double getBufferThreshold();

    /**
     * Gets the configuration
     *
     * @return the playerConfiguration
     */
    PlayerConfiguration getPlayerConfiguration();

    /**
     * Sets the {@link PlayerConfiguration}
     *
     * @param playerConfiguration the new {@link PlayerConfiguration}
     */
    void setPlayerConfiguration(PlayerConfiguration playerConfiguration);

    /**
     * Sets the SourceConfiguration.
     *
     * @param sourceConfiguration SourceConfiguration to set. Must not be null.
     */
    void setSourceConfiguration(SourceConfiguration sourceConfiguration);

    /**
     * @return list of preferred video codecs.
     */
    @NonNull
    String[] getVideoCodecPriorities();

    /**
     * @return list of preferred audio codecs.
     */
    @NonNull
    String[] getAudioCodecPriorities();

    /**
     * @return a flag for tunneling support.
     */
    @SuppressWarnings("unused")
    boolean isTunnelingEnabled();
}
