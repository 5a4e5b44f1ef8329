/*
 * Turns a SourceItem into a copy that also carries offline playback data: a DRM id byte array, a
 * directory, a cache file and a restrict-to-offline flag. fromSourceItem picks a constructor by
 * source type, then copies the descriptive, track, DRM, VR and codec settings across, leaving the
 * offline fields null or false. Those fields are filled in later through package-private setters.
 * JSON conversion is routed through SourceItemAdapter by the JsonAdapter annotation.
 */
package com.bitmovin.player.offline;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.media.AdaptiveSource;
import com.bitmovin.player.config.media.ProgressiveSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.json.SourceItemAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.io.File;
import java.util.List;

/**
 * This {@link OfflineSourceItem} extends {@link SourceItem} with data needed for offline playback.
 */
@JsonAdapter(SourceItemAdapter.class)
public class OfflineSourceItem extends SourceItem {
    /**
     * Holds exactly the bytes passed as drmData or set through setDrmId; fromSourceItem leaves it
     * null.
     */
    private byte[] drmId;
    private File directory;
    private File cacheFile;
    /**
     * False for every item built by fromSourceItem; only the constructors and the package-private
     * setter change it.
     */
    private boolean restrictToOffline;

    /**
     * Return offline source, this method is used to generate OfflineSourceItem from given <code>sourceItem</code> how EXACTLY its configured.
     */
    static OfflineSourceItem fromSourceItem(SourceItem sourceItem) {
        OfflineSourceItem offlineSourceItem;
        // Only the four listed types are accepted; any other type ends in an
        // IllegalArgumentException before any field is copied.
        switch (sourceItem.getType()) {
            case DASH:
                offlineSourceItem = new OfflineSourceItem(sourceItem.getDashSource(), null, null, null, false);
                break;
            case HLS:
                offlineSourceItem = new OfflineSourceItem(sourceItem.getHlsSource(), null, null, null, false);
                break;
            case SMOOTH:
                offlineSourceItem = new OfflineSourceItem(sourceItem.getSmoothSource(), null, null, null, false);
                break;
            case PROGRESSIVE:
                // The list constructor is used here, so every progressive source of the input
                // carries over, not just the first.
                offlineSourceItem = new OfflineSourceItem(sourceItem.getProgressiveSources(), null, null, null, false);
                break;
            default:
                throw new IllegalArgumentException("Provided SourceItem has no type.");
        }

        // The copying below is needed because the constructors only take the source; without it
        // the result would lose title, tracks and DRM settings.
        offlineSourceItem.setTitle(sourceItem.getTitle());
        offlineSourceItem.setDescription(sourceItem.getDescription());
        // A missing poster source gives a null URL, while the persistence flag is copied in both
        // cases.
        offlineSourceItem.setPosterImage(
                sourceItem.getPosterSource() == null ? null : sourceItem.getPosterSource().getUrl(),
                sourceItem.isPosterPersistent()
        );

        for (SubtitleTrack subtitleTrack : sourceItem.getSubtitleTracks()) {
            offlineSourceItem.addSubtitleTrack(subtitleTrack);
        }

        // DRM configurations are copied one by one, so the new item ends up with the same
        // configuration list as the input.
        for (DRMConfiguration drmConfiguration : sourceItem.getDrmConfigurations()) {
            offlineSourceItem.addDRMConfiguration(drmConfiguration);
        }

        offlineSourceItem.setThumbnailTrack(sourceItem.getThumbnailTrack());
        offlineSourceItem.setLabelingConfiguration(sourceItem.getLabelingConfiguration());
        offlineSourceItem.setVrConfiguration(sourceItem.getVrConfiguration());
        offlineSourceItem.setVideoCodecPriority(sourceItem.getVideoCodecPriority());
        offlineSourceItem.setAudioCodecPriority(sourceItem.getAudioCodecPriority());

        return offlineSourceItem;
    }

    /**
     * Constructs a new {@link OfflineSourceItem} from a source string.
     */
    public OfflineSourceItem(String url, byte[] drmData, File directory, File cacheFile, boolean restrictToOffline) {
        // The URL passed here goes to the super constructor, while the drmId field receives
        // drmData.
        super(url);
        this.drmId = drmData;
        this.directory = directory;
        this.cacheFile = cacheFile;
        this.restrictToOffline = restrictToOffline;
    }

    /**
     * Constructs a new {@link OfflineSourceItem} by an {@link AdaptiveSource}
     */
    public OfflineSourceItem(AdaptiveSource source, byte[] drmData, File directory, File cacheFile, boolean restrictToOffline) {
        super(source);
        this.drmId = drmData;
        this.directory = directory;
        this.cacheFile = cacheFile;
        this.restrictToOffline = restrictToOffline;
    }

    /**
     * Constructs a new {@link OfflineSourceItem} by a {@link ProgressiveSource} as a source.
     */
    public OfflineSourceItem(ProgressiveSource source, byte[] drmData, File directory, File cacheFile, boolean restrictToOffline) {
        super(source);
        this.drmId = drmData;
        this.directory = directory;
        this.cacheFile = cacheFile;
        this.restrictToOffline = restrictToOffline;
    }

    /**
     * Constructs a new {@link OfflineSourceItem} by list of {@link ProgressiveSource}s.
     */
    public OfflineSourceItem(List<ProgressiveSource> sources, byte[] drmData, File directory, File cacheFile, boolean restrictToOffline) {
        super(sources);
        this.drmId = drmData;
        this.directory = directory;
        this.cacheFile = cacheFile;
        this.restrictToOffline = restrictToOffline;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this item.
     */
    public byte[] getDrmId() {
        return drmId;
    }

    public void setDrmId(byte[] drmId) {
        this.drmId = drmId;
    }

    /**
     * Package-private, like getDirectory, so the directory can only be set or read by code in the
     * offline package.
     */
    void setDirectory(File directory) {
        this.directory = directory;
    }

    File getDirectory() {
        return directory;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    /**
     * Setting the cache file and the offline restriction is limited to the offline package, while
     * their getters are public.
     */
    void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public boolean isRestrictToOffline() {
        return restrictToOffline;
    }

    void setRestrictToOffline(boolean restrictToOffline) {
        this.restrictToOffline = restrictToOffline;
    }

}
