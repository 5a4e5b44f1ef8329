/*
 * Video qualities for local playback, built on the shared track-based base for video tracks. A
 * VideoAdaptation from the player configuration, when present, enables selection and maps labels
 * through its callback. While started, the service's track selection override is installed on an
 * overridable track selector. setViewportSize passes the size to the track selector's parameters.
 * The latest playback input quality is kept as the pending quality until reset.
 */
package com.bitmovin.player.services.quality.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bitmovin.player.api.event.data.VideoDownloadQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoPlaybackQualityChangedEvent;
import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.api.event.listener.OnVideoDownloadQualityChangedListener;
import com.bitmovin.player.api.event.listener.OnVideoPlaybackQualityChangedListener;
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener;
import com.bitmovin.player.config.AdaptationConfiguration;
import com.bitmovin.player.config.adaptation.VideoAdaptation;
import com.bitmovin.player.config.adaptation.data.VideoAdaptationData;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.quality.BaseQualityService;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.selection.OverridableTrackSelector;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

public class LocalVideoQualityService extends BaseQualityService<VideoQuality> implements VideoQualityControl {

    /**
     * Last quality reported as the playback input; cleared on reset.
     */
    private VideoQuality pendingQuality;

    @Nullable private VideoAdaptation adaptation;

    public LocalVideoQualityService(@NonNull ScopedServices scopedServices, @NonNull PlaybackEngine playbackEngine,
            @NonNull DefaultTrackSelector trackSelector, @NonNull TrackSelection.Factory selectionFactory) {
        super(VideoQualityControl.class, C.TRACK_TYPE_VIDEO, VideoQualityControl.AUTO_QUALITY, scopedServices, playbackEngine,
              trackSelector, selectionFactory);
    }

    @Override
    protected void onConfigurationChanged() {

        applyAdaptation();
    }

    /**
     * A null adaptation configuration leaves the previous adaptation unchanged. A configuration
     * without a video adaptation sets it to null, which disables selection.
     */
    private void applyAdaptation() {

        AdaptationConfiguration adaptationConfig = getSourceService().getPlayerConfiguration()
                .getAdaptationConfiguration();

        if (adaptationConfig != null) {
            adaptation = adaptationConfig.getVideoAdaptation();
        }
    }

    private void applyViewportSize(int width, int height) {

        // Building on the current parameters keeps all other selector settings. The final true
        // lets the viewport orientation change.
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        builder.setViewportSize(width, height, true);
        trackSelector.setParameters(builder);
    }

    @Override
    public void start() {

        // The override is installed before the base start runs and removed in stop before the base
        // stop runs.
        if (trackSelector instanceof OverridableTrackSelector) {
            ((OverridableTrackSelector) trackSelector).setTrackSelectionOverride(this.trackSelectionOverride);
        }
        super.start();
    }

    @Override
    public void stop() {

        if (trackSelector instanceof OverridableTrackSelector) {
            ((OverridableTrackSelector) trackSelector).setTrackSelectionOverride(null);
        }
        super.stop();
    }

    @Override
    protected void reset() {

        // Cleared before the base reset so no stale pending quality outlives the reset.
        pendingQuality = null;
        super.reset();
    }

    @Override
    protected boolean isSelectionEnabled() {

        return adaptation != null;
    }

    @Override
    protected String mapLabel(String label) {

        // Dereferences adaptation, so it requires isSelectionEnabled() to be true. It returns
        // whatever label the callback gives back.
        return adaptation.onVideoAdaptation(new VideoAdaptationData(label));
    }

    @Override
    public VideoQuality[] getQualities() {

        return qualities.toArray(new VideoQuality[qualities.size()]);
    }

    @Override
    public void setQuality(String id) {

        selectQuality(id);
    }

    @Override
    public void setViewportSize(int width, int height) {

        applyViewportSize(width, height);
    }

    @Override
    public VideoQuality getCurrentQuality() {

        return currentQuality;
    }

    @Override
    public VideoQuality getPendingQuality() {

        return pendingQuality;
    }

    @Override
    protected VideoQuality createQuality(Format format) {

        // Example: a 1280x720 format at 2500000 bps gets the label "1280x720, 2500kbps"; bitrate
        // is cut down to whole kbps.
        String label = format.width + "x" + format.height + ", " + (format.bitrate / 1000) + "kbps";
        String id = format.id;

        if (id == null) {
            id = generateId();
        }

        return new VideoQuality(id, label, format.bitrate, format.frameRate, format.width, format.height);

    }

    @Override
    protected boolean isSupportedMimeType(String mimeType) {

        // Matches any mime type containing the video base type; null is not supported.
        return mimeType != null && mimeType.contains(MimeTypes.BASE_TYPE_VIDEO);
    }

    @Override
    protected void onDownstreamQualityChanged(VideoQuality old, VideoQuality current) {

        getEventBus().dispatch(OnVideoDownloadQualityChangedListener.class,
                               new VideoDownloadQualityChangedEvent(old, current));
    }

    @Override
    protected void onQualityChanged(VideoQuality old, VideoQuality current) {

        getEventBus().dispatch(OnVideoQualityChangedListener.class, new VideoQualityChangedEvent(old, current));
    }

    @Override
    protected void onInputQualityChanged(VideoQuality old, VideoQuality current) {

        // Stored before dispatching, so listeners calling getPendingQuality already see the new
        // quality.
        this.pendingQuality = current;
        getEventBus().dispatch(OnVideoPlaybackQualityChangedListener.class,
                               new VideoPlaybackQualityChangedEvent(old, current));
    }

    @Override
    protected VideoQuality createLabeledQuality(VideoQuality quality, String label) {

        // Copies every field except the label into a new instance.
        return new VideoQuality(quality.getId(), label, quality.getBitrate(), quality.getFrameRate(),
                                quality.getWidth(), quality.getHeight());
    }

}
