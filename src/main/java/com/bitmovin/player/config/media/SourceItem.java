package com.bitmovin.player.config.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.URLResource;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.ThumbnailTrack;
import com.bitmovin.player.config.track.Track;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.json.SourceItemAdapter;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

/**
 * Holds one media type plus the matching source object; only the field that fits the type is set
 * by the URL and source constructors.
 */
@JsonAdapter(SourceItemAdapter.class)
public class SourceItem implements Parcelable {

    private MediaSourceType type;

    private List<ProgressiveSource> progressiveSources;
    private DASHSource dashSource;
    private HLSSource hlsSource;
    private SmoothSource smoothSource;

    private URLResource poster;
    private String title = null;
    private String description = null;

    private boolean persistentPoster = false;
    private ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private ArrayList<DRMConfiguration> drmConfigurations = new ArrayList<>();

    private ThumbnailTrack thumbnailTrack;

    private LabelingConfiguration labelingConfiguration = new LabelingConfiguration();
    private VRConfiguration vrConfiguration = new VRConfiguration();

    private String[] videoCodecPriority = null;
    private String[] audioCodecPriority = null;

    public SourceItem(String url) {
        // Each pattern accepts the extension at the end of the URL or just before a query string,
        // for example "a.m3u8?x=1".
        Pattern m3u8Pattern = Pattern.compile("\\.m3u8($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern mpdPattern = Pattern.compile("\\.mpd($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern progressivePattern = Pattern.compile("\\.(mp4|webm)($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        // Smooth URLs may end in .ism or .ismc, optionally followed by "/Manifest", for example
        // "a.ism/Manifest?t=1".
        Pattern smoothPatternAll = Pattern.compile("\\.(ism|ismc)($|(/Manifest($|\\?.*$)|\\?.*$))", Pattern.CASE_INSENSITIVE);
        // Order matters: the first matching pattern decides the type, and URLs that match none
        // throw IllegalArgumentException.
        if (m3u8Pattern.matcher(url).find()) {
            type = MediaSourceType.HLS;
            hlsSource = new HLSSource(url);
        } else if (mpdPattern.matcher(url).find()) {
            type = MediaSourceType.DASH;
            dashSource = new DASHSource(url);
        } else if (progressivePattern.matcher(url).find()) {
            type = MediaSourceType.PROGRESSIVE;
            progressiveSources = new ArrayList<>();
            progressiveSources.add(new ProgressiveSource(url));
        } else if (smoothPatternAll.matcher(url).find()) {
            type = MediaSourceType.SMOOTH;
            smoothSource = new SmoothSource(url);
        } else {
            throw new IllegalArgumentException("Could not detect source type of provided URL: " + url);
        }
    }

    public SourceItem(AdaptiveSource adaptiveSource) {
        this.type = adaptiveSource.getType();
        // Types without a case here, such as PROGRESSIVE, leave every source field null; the cast
        // fails if the object's class does not fit its type.
        switch (type) {
            case DASH:
                dashSource = (DASHSource) adaptiveSource;
                break;
            case HLS:
                hlsSource = (HLSSource) adaptiveSource;
                break;
            case SMOOTH:
                smoothSource = (SmoothSource) adaptiveSource;
                break;
        }
    }

    public SourceItem(ProgressiveSource progressiveSource) {
        this.type = MediaSourceType.PROGRESSIVE;
        progressiveSources = new ArrayList<>();
        progressiveSources.add(progressiveSource);
    }

    public SourceItem(List<ProgressiveSource> progressiveSources) {
        this.type = MediaSourceType.PROGRESSIVE;
        // The caller's list is stored as given, so later changes to it show up in this item.
        this.progressiveSources = progressiveSources;
    }

    @Deprecated
    public void addTrack(Track track) {
        if (track instanceof SubtitleTrack) {
            addSubtitleTrack((SubtitleTrack)track);
        }
    }

    /**
     * Adds a (external) subtitle track to the playback
     *
     * @param vttUrl URL of the track
     * @return configured track object
     */
    public SubtitleTrack addSubtitleTrack(String vttUrl) {
        return addSubtitleTrack(new SubtitleTrack(vttUrl));
    }

    /**
     * Adds a (external) subtitle track to the playback
     *
     * @param subtitleTrack the track to add; ignored if null
     * @return configured track object, or null if the given track was null
     */
    public SubtitleTrack addSubtitleTrack(SubtitleTrack subtitleTrack) {
        if (subtitleTrack == null) {
            return null;
        }

        subtitleTracks.add(subtitleTrack);
        return subtitleTrack;
    }

    /**
     * Adds a (external) subtitle track to the playback
     *
     * @param vttUrl    URL of the track
     * @param label     Name of the subtitle track (e.g. English)
     * @param lang      Language code of the subtitle (e.g. eng)
     * @param isDefault Flag to determine if this subtitle track should be enabled by default
     * @param format    File format of the subtitle track
     * @return configured track object
     */
    public SubtitleTrack addSubtitleTrack(String vttUrl, String label, String lang, boolean isDefault, String format) {
        return addSubtitleTrack(vttUrl, null, label, lang, isDefault, format);
    }

    /**
     * Adds a (external) subtitle track to the playback
     *
     * @param vttUrl    URL of the track
     * @param id        ID of the subtitle track
     * @param label     Name of the subtitle track (e.g. English)
     * @param lang      Language code of the subtitle (e.g. eng)
     * @param isDefault Flag to determine if this subtitle track should be enabled by default
     * @param format    File format of the subtitle track
     * @return configured track object
     */
    public SubtitleTrack addSubtitleTrack(String vttUrl, String id, String label, String lang, boolean isDefault, String format) {
        return addSubtitleTrack(new SubtitleTrack(vttUrl, format, label, id, isDefault, lang));
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        // Returns a copy, so changes to the result do not affect the item's tracks.
        return new ArrayList<>(subtitleTracks);
    }

    /**
     * Sets a thumbnail track for thumbnails on the seekbar
     *
     * @param vttUrl URL of the thumbnail track
     * @return configured track object
     * @deprecated use {@link #setThumbnailTrack(ThumbnailTrack)} or {@link #setThumbnailTrack(String)} instead
     */
    @Deprecated
    public Track addThumbnailTrack(String vttUrl) {
        return setThumbnailTrack(vttUrl);
    }

    /**
     * Set a thumbnail track for thumbnails on the seekbar
     *
     * @param thumbnailTrack the thumbnail track
     * @return configured track object
     */
    public ThumbnailTrack setThumbnailTrack(ThumbnailTrack thumbnailTrack) {
        this.thumbnailTrack = thumbnailTrack;
        return this.thumbnailTrack;
    }

    /**
     * Set a thumbnail track for thumbnails on the seekbar
     *
     * @param vttUrl URL of the thumbnail track
     * @return configured track object
     */
    public ThumbnailTrack setThumbnailTrack(String vttUrl) {
        return setThumbnailTrack(new ThumbnailTrack(vttUrl));
    }

    /**
     * Sets a thumbnail track for thumbnails on the seekbar; only the URL is used
     *
     * @param vttUrl    URL of the thumbnail track
     * @param id        ignored
     * @param type      ignored
     * @param isDefault ignored
     * @param format    ignored
     * @return configured track object
     * @deprecated use {@link #setThumbnailTrack(ThumbnailTrack)} or {@link #setThumbnailTrack(String)} instead
     */
    @Deprecated
    public Track addThumbnailTrack(String vttUrl, String id, String type, boolean isDefault, String format) {
        return setThumbnailTrack(vttUrl);
    }

    /**
     * Sets the image to be used as poster
     *
     * @param posterUrl URL to the image
     * @param persistent whether the poster is persistent
     */
    public void setPosterImage(String posterUrl, boolean persistent) {
        poster = new URLResource(posterUrl);
        persistentPoster = persistent;
    }

    /**
     * Set persistent poster
     *
     * @param persistentPoster whether the poster is persistent
     */
    public void setPersistentPoster(boolean persistentPoster) {
        this.persistentPoster = persistentPoster;
    }

    @Deprecated
    public void removeTrack(Track track) {
        if (track instanceof SubtitleTrack) {
            subtitleTracks.remove(track);
        }
    }

    @Deprecated
    public List<Track> getTracks() {
        return new ArrayList<Track>(subtitleTracks);
    }

    public ThumbnailTrack getThumbnailTrack() {
        return thumbnailTrack;
    }

    public MediaSourceType getType() {
        return type;
    }

    public List<ProgressiveSource> getProgressiveSources() {
        return progressiveSources;
    }

    public DASHSource getDashSource() {
        return dashSource;
    }

    public HLSSource getHlsSource() {
        return hlsSource;
    }

    public SmoothSource getSmoothSource() {
        return smoothSource;
    }

    public void addDRMConfiguration(DRMConfiguration drmConfiguration) {
        drmConfigurations.add(drmConfiguration);
    }

    public DRMConfiguration addDRMConfiguration(UUID schemeUuid, String licenseUrl) {
        // Returns null and adds nothing when the scheme is unsupported; the exception is only
        // printed.
        DRMConfiguration drmConfiguration = null;
        try {
            drmConfiguration = new DRMConfiguration.Builder()
                    .licenseUrl(licenseUrl)
                    .uuid(schemeUuid)
                    .build();
            drmConfigurations.add(drmConfiguration);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
        return drmConfiguration;
    }

    public LabelingConfiguration getLabelingConfiguration() {
        return labelingConfiguration;
    }

    public void setLabelingConfiguration(LabelingConfiguration labelingConfiguration) {
        this.labelingConfiguration = labelingConfiguration;
    }

    public ArrayList<DRMConfiguration> getDrmConfigurations() {
        // Returns the live list, so callers can change the item's DRM configurations through it.
        return drmConfigurations;
    }

    /**
     * Returns the first configuration with a matching UUID, or null if none match.
     */
    public DRMConfiguration getDrmConfiguration(UUID schemeUuid) {
        for (DRMConfiguration configuration : drmConfigurations) {
            if (configuration.getUuid().equals(schemeUuid)) {
                return configuration;
            }
        }
        return null;
    }

    public VRConfiguration getVrConfiguration() {
        return vrConfiguration;
    }

    public void setVrConfiguration(VRConfiguration vrConfiguration) {
        // Rejects null so that vrConfiguration is never null through this setter.
        Validate.notNull(vrConfiguration);
        this.vrConfiguration = vrConfiguration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    protected SourceItem(Parcel in) {
        poster = in.readParcelable(URLResource.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        persistentPoster = in.readByte() != 0;
        MediaSourceType dataSourceType = in.readParcelable(MediaSourceType.class.getClassLoader());
        // A null type in the parcel leaves the type field unset.
        if (dataSourceType != null) {
            type = dataSourceType;
        }

        // The list is always non-null after unparcelling, even for items that had no progressive
        // sources.
        progressiveSources = new ArrayList<>();
        in.readTypedList(progressiveSources, ProgressiveSource.CREATOR);

        dashSource = in.readParcelable(DASHSource.class.getClassLoader());
        hlsSource = in.readParcelable(HLSSource.class.getClassLoader());
        smoothSource = in.readParcelable(SmoothSource.class.getClassLoader());

        subtitleTracks = new ArrayList<>();
        in.readTypedList(subtitleTracks, SubtitleTrack.CREATOR);
        thumbnailTrack = in.readParcelable(ThumbnailTrack.class.getClassLoader());

        int drmConfigurationCount = in.readInt();
        // A zero count keeps the default empty list.
        if (drmConfigurationCount > 0) {
            drmConfigurations = new ArrayList<>(drmConfigurationCount);
            for (int i = 0; i < drmConfigurationCount; ++i) {
                // The concrete subclass is restored from the class info written by
                // writeParcelable.
                drmConfigurations.add((DRMConfiguration) in.readParcelable(DRMConfiguration.class.getClassLoader()));
            }
        }

        // Labeling is not part of the parcel, so it is reset to a fresh default.
        labelingConfiguration = new LabelingConfiguration();

        vrConfiguration = in.readParcelable(VRConfiguration.class.getClassLoader());

        // A null array written by writeStringArray is read back as null.
        videoCodecPriority = in.createStringArray();
        audioCodecPriority = in.createStringArray();
    }

    public static final Creator<SourceItem> CREATOR = new Creator<SourceItem>() {
        @Override
        public SourceItem createFromParcel(Parcel in) {
            return new SourceItem(in);
        }

        @Override
        public SourceItem[] newArray(int size) {
            return new SourceItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the URLResource which represents the Poster Image of this
     * SourceItem
     *
     * @return the Posters image URI
     */
    public URLResource getPosterSource() {
        return poster;
    }

    /**
     * Sets the URLResource (URI) to the Poster of this SourceItem
     *
     * @param posterSource the URL where the posters image is located
     */
    public void setPosterSource(String posterSource) {
        this.poster = new URLResource(posterSource);
    }

    /**
     * Returns whether the poster is persistent.
     *
     * @return true if the poster is persistent, otherwise false
     */
    public boolean isPosterPersistent() {
        return persistentPoster;
    }

    /**
     * Returns the title of this SourceItem
     *
     * @return title of this SourceItem
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title/name of this SourceItem
     *
     * @param title the value of this SourceItems title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description of this SourceItem
     *
     * @return Description of this SourceItem
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description
     *
     * @param description The value of this SourceItems description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns a String[] which holds the priorities of the video codecs.
     * The first element of this String[] represents the video codec with the
     * highest priority.
     *
     * @return a String[] where String[0] is the video codec with the highest priority
     */
    public String[] getVideoCodecPriority() {
        return videoCodecPriority;
    }

    /**
     * Sets the priority list of this SourceItem's video codecs.
     * The first element is the video codec with the highest priority.
     *
     * @param videoCodecPriority a String[] where String[0] is the video codec with the highest priority
     */
    public void setVideoCodecPriority(String[] videoCodecPriority) {
        this.videoCodecPriority = videoCodecPriority;
    }

    /**
     * Returns a String[] which represents the priority list of the audio codecs. The first
     * item in the array represents the audio codec with the highest priority.
     *
     * @return  a String[] where String[0] is the audio codec with the highest priority
     */
    public String[] getAudioCodecPriority() {
        return audioCodecPriority;
    }

    /**
     * Sets the priority list of this SourceItem's audio codecs.
     * The first element is the audio codec with the highest priority.
     *
     * @param audioCodecPriority a String[] where String[0] is the audio codec with the highest priority
     */
    public void setAudioCodecPriority(String[] audioCodecPriority) {
        this.audioCodecPriority = audioCodecPriority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(poster, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (persistentPoster ? 1 : 0));
        // The enum writes its ordinal, so reordering MediaSourceType constants breaks reading
        // existing parcels.
        dest.writeParcelable(type, flags);

        dest.writeTypedList(progressiveSources);
        dest.writeParcelable(dashSource, flags);
        dest.writeParcelable(hlsSource, flags);
        dest.writeParcelable(smoothSource, flags);

        dest.writeTypedList(subtitleTracks);
        dest.writeParcelable(thumbnailTrack, flags);

        // A null list is written as a zero count, which the reading side turns into an empty list.
        if (drmConfigurations != null) {
            dest.writeInt(drmConfigurations.size());
            for (DRMConfiguration drmConfig : drmConfigurations) {
                dest.writeParcelable(drmConfig, flags);
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeParcelable(vrConfiguration, flags);

        dest.writeStringArray(videoCodecPriority);
        dest.writeStringArray(audioCodecPriority);
    }
}
