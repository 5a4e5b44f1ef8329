/*
 * Gathers the player's sub-configurations (style, playback, licensing, source, advertising, Cast,
 * remote control, adaptation and network) into one object. Each field starts as a default
 * instance, so a newly constructed configuration has no null part. fromJSON builds an instance
 * through the shared JsonConverter, matching JSON keys to the @SerializedName names on the fields.
 * writeToParcel writes eight sub-configurations as nested Parcelables in a fixed order, and the
 * private constructor reads them back in the same order; the network configuration is left out of
 * the parcel. The setSourceItem overloads swap in a new source configuration that holds the given
 * item.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.advertising.AdvertisingConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.network.NetworkConfiguration;
import com.bitmovin.player.json.JsonConverter;
import com.google.gson.annotations.SerializedName;

/**
 * The player configuration. Can be populated from JSON.
 */
public class PlayerConfiguration extends Configuration {

    @SerializedName("style") private StyleConfiguration styleConfiguration = new StyleConfiguration();
    @SerializedName("playback") private PlaybackConfiguration playbackConfiguration = new PlaybackConfiguration();
    @SerializedName("licensing") private LicensingConfiguration licensingConfiguration = new LicensingConfiguration();
    @SerializedName("source") private SourceConfiguration sourceConfiguration = new SourceConfiguration();
    @SerializedName("advertising") private AdvertisingConfiguration advertisingConfiguration = new AdvertisingConfiguration();

    @Deprecated
    @SerializedName("cast") private CastConfiguration castConfiguration = new CastConfiguration();

    @SerializedName("remotecontrol") private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
    @SerializedName("adaptation") private AdaptationConfiguration adaptationConfiguration = new AdaptationConfiguration();

    /**
     * Marked transient, so Gson, with its default exclusion of transient fields, neither reads nor
     * writes it, and the "network" key has no effect there.
     */
    @SerializedName("network") private transient NetworkConfiguration networkConfiguration = new NetworkConfiguration();

    /**
     * No body is needed, because the field initializers above supply every default
     * sub-configuration.
     */
    public PlayerConfiguration() {

    }

    private PlayerConfiguration(Parcel parcel) {
        super(parcel);

        // Each read passes the class loader of its expected type so the nested object can be
        // rebuilt. The eight reads follow the order of writeToParcel exactly, because Parcel data
        // carries no field names.
        styleConfiguration = parcel.readParcelable(StyleConfiguration.class.getClassLoader());
        playbackConfiguration = parcel.readParcelable(PlaybackConfiguration.class.getClassLoader());
        licensingConfiguration = parcel.readParcelable(LicensingConfiguration.class.getClassLoader());
        sourceConfiguration = parcel.readParcelable(SourceConfiguration.class.getClassLoader());
        advertisingConfiguration = parcel.readParcelable(AdvertisingConfiguration.class.getClassLoader());
        castConfiguration = parcel.readParcelable(CastConfiguration.class.getClassLoader());
        remoteControlConfiguration = parcel.readParcelable(RemoteControlConfiguration.class.getClassLoader());
        adaptationConfiguration = parcel.readParcelable(AdaptationConfiguration.class.getClassLoader());

        // The network configuration is not parceled, so a fresh one is created
        networkConfiguration = new NetworkConfiguration();
    }

    public static PlayerConfiguration fromJSON(String json) {
        // For example, {"playback":{"autoplay":true}} yields a configuration whose playback
        // configuration has autoplay enabled.
        return JsonConverter.getInstance().fromJson(json, PlayerConfiguration.class);
    }

    public void setSourceItem(String url) {
        // Both overloads replace rather than add: any earlier source items and other settings of
        // the previous SourceConfiguration are dropped, leaving a new configuration with only this
        // addition.
        sourceConfiguration = new SourceConfiguration();
        sourceConfiguration.addSourceItem(url);
    }

    public void setSourceItem(SourceItem sourceItem) {
        sourceConfiguration = new SourceConfiguration();
        sourceConfiguration.addSourceItem(sourceItem);
    }

    public SourceItem getSourceItem() {
        // Returns null only when the source configuration was set to null; otherwise the result is
        // whatever getFirstSourceItem returns.
        if (sourceConfiguration != null) {
            return sourceConfiguration.getFirstSourceItem();
        }

        return null;
    }

    public StyleConfiguration getStyleConfiguration() {
        return styleConfiguration;
    }

    /**
     * Setters here store any value, including null, without a check, so later getters and
     * writeToParcel see that null.
     */
    public void setStyleConfiguration(StyleConfiguration styleConfiguration) {
        this.styleConfiguration = styleConfiguration;
    }

    public PlaybackConfiguration getPlaybackConfiguration() {
        return playbackConfiguration;
    }

    public void setPlaybackConfiguration(PlaybackConfiguration playbackConfiguration) {
        this.playbackConfiguration = playbackConfiguration;
    }

    public LicensingConfiguration getLicensingConfiguration() {
        return licensingConfiguration;
    }

    public void setLicensingConfiguration(LicensingConfiguration licensingConfiguration) {
        this.licensingConfiguration = licensingConfiguration;
    }

    public SourceConfiguration getSourceConfiguration() {
        return sourceConfiguration;
    }

    public void setSourceConfiguration(SourceConfiguration sourceConfiguration) {
        this.sourceConfiguration = sourceConfiguration;
    }

    public AdvertisingConfiguration getAdvertisingConfiguration() {
        return advertisingConfiguration;
    }

    public void setAdvertisingConfiguration(AdvertisingConfiguration advertisingConfiguration) {
        this.advertisingConfiguration = advertisingConfiguration;
    }

    public RemoteControlConfiguration getRemoteControlConfiguration() {
        return remoteControlConfiguration;
    }

    public void setRemoteControlConfiguration(RemoteControlConfiguration remoteControlConfiguration) {
        this.remoteControlConfiguration = remoteControlConfiguration;
    }

    @Deprecated
    public CastConfiguration getCastConfiguration() {
        return castConfiguration;
    }

    @Deprecated
    public void setCastConfiguration(CastConfiguration castConfiguration) {
        this.castConfiguration = castConfiguration;
    }

    public AdaptationConfiguration getAdaptationConfiguration() {
        return adaptationConfiguration;
    }

    public void setAdaptationConfiguration(AdaptationConfiguration adaptationConfiguration) {
        this.adaptationConfiguration = adaptationConfiguration;
    }

    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    public void setNetworkConfiguration(NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its content and accepts null,
        // which readParcelable turns back into null, so a null sub-configuration survives the
        // round trip.
        dest.writeParcelable(styleConfiguration, flags);
        dest.writeParcelable(playbackConfiguration, flags);
        dest.writeParcelable(licensingConfiguration, flags);
        dest.writeParcelable(sourceConfiguration, flags);
        dest.writeParcelable(advertisingConfiguration, flags);
        dest.writeParcelable(castConfiguration, flags);
        dest.writeParcelable(remoteControlConfiguration, flags);
        dest.writeParcelable(adaptationConfiguration, flags);
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling, and
     * createFromParcel hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<PlayerConfiguration> CREATOR = new Parcelable.Creator<PlayerConfiguration>() {
        @Override
        public PlayerConfiguration createFromParcel(Parcel in) { return new PlayerConfiguration(in); }
        @Override
        public PlayerConfiguration[] newArray(int size) { return new PlayerConfiguration[size]; }
    };
}
