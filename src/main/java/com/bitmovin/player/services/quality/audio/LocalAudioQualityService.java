/*
 * Audio qualities for local playback, built on the shared track-based base for audio tracks.
 * rememberCurrentQuality stores the current quality. After the next quality update it selects the
 * quality with the same bitrate, or "auto" if none has it. Changes to the download, playback input
 * and selected quality are sent as three separate audio events. Selection is disabled and label
 * mapping yields null.
 */
package com.bitmovin.player.services.quality.audio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bitmovin.player.api.event.data.AudioDownloadQualityChangedEvent;
import com.bitmovin.player.api.event.data.AudioPlaybackQualityChangedEvent;
import com.bitmovin.player.api.event.data.AudioQualityChangedEvent;
import com.bitmovin.player.api.event.listener.OnAudioDownloadQualityChangedListener;
import com.bitmovin.player.api.event.listener.OnAudioPlaybackQualityChangedListener;
import com.bitmovin.player.api.event.listener.OnAudioQualityChangedListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.quality.BaseQualityService;
import com.bitmovin.player.playback.PlaybackEngine;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

public class LocalAudioQualityService extends BaseQualityService<AudioQuality> implements AudioQualityControl {

    /**
     * Quality saved by rememberCurrentQuality and applied at most once, after the next quality
     * update.
     */
    @Nullable private AudioQuality pendingQuality;

    public LocalAudioQualityService(@NonNull ScopedServices scopedServices, @NonNull PlaybackEngine playbackEngine,
            @NonNull DefaultTrackSelector trackSelector, @NonNull TrackSelection.Factory selectionFactory) {
        super(AudioQualityControl.class, C.TRACK_TYPE_AUDIO, AudioQualityControl.AUTO_QUALITY, scopedServices,
              playbackEngine, trackSelector, selectionFactory);
    }

    @Override
    public void start() {

        super.start();
    }

    @Override
    public void stop() {

        super.stop();
    }

    @Override
    protected void updateQualities(TrackGroup groups) {

        // The base update runs first so the pending bitrate is matched against the new list.
        super.updateQualities(groups);
        applyPendingBitrate();
    }

    /**
     * Example: a remembered 128000 bps quality with new bitrates 64000 and 128000 selects the
     * 128000 entry. With no match it falls back to "auto". A remembered auto quality has bitrate
     * 0, so it matches only a quality with bitrate 0.
     */
    private void applyPendingBitrate() {

        if (pendingQuality == null) {
            return;
        }

        // find the quality with the bitrate of the pending quality
        int pendingBitrate = pendingQuality.getBitrate();
        // Cleared before selecting, so a later update does not apply the same bitrate again.
        pendingQuality = null;

        for (AudioQuality q : qualities) {
            if (PlayerUtils.equalsNullSafe(q.getBitrate(), pendingBitrate)) {
                setQuality(q.getId());
                return;
            }
        }

        setQuality("auto");
    }

    @Override
    public AudioQuality[] getQualities() {

        return qualities.toArray(new AudioQuality[qualities.size()]);
    }

    @Override
    public void setQuality(String id) {

        selectQuality(id);
    }

    @Override
    public void rememberCurrentQuality() {

        this.pendingQuality = currentQuality;
    }

    @Override
    public AudioQuality getCurrentQuality() {

        return currentQuality;
    }

    @Override
    protected AudioQuality createQuality(Format format) {

        String label = format.bitrate / 1000 + "kbps";
        String id = format.id;

        if (id == null) {
            id = generateId();
        }

        return new AudioQuality(id, label, format.bitrate);
    }

    @Override
    protected boolean isSupportedMimeType(String mimeType) {

        // Matches any mime type containing the audio base type; null is not supported.
        return mimeType != null && mimeType.contains(MimeTypes.BASE_TYPE_AUDIO);
    }

    @Override
    protected boolean isSelectionEnabled() {

        return false;
    }

    @Override
    protected void onDownstreamQualityChanged(AudioQuality old, AudioQuality current) {

        getEventBus().dispatch(OnAudioDownloadQualityChangedListener.class,
                               new AudioDownloadQualityChangedEvent(old, current));
    }

    @Override
    protected void onQualityChanged(AudioQuality old, AudioQuality current) {

        getEventBus().dispatch(OnAudioQualityChangedListener.class, new AudioQualityChangedEvent(old, current));
    }

    @Override
    protected void onInputQualityChanged(AudioQuality old, AudioQuality current) {

        getEventBus().dispatch(OnAudioPlaybackQualityChangedListener.class,
                               new AudioPlaybackQualityChangedEvent(old, current));
    }

    @Override
    protected String mapLabel(String label) {

        return null;
    }

    @Override
    protected AudioQuality createLabeledQuality(AudioQuality quality, String label) {

        return new AudioQuality(quality.getId(), label, quality.getBitrate());
    }

}
