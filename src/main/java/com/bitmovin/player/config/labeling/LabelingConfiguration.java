/*
 * Groups four optional labelers, one each for audio tracks, subtitle tracks, video qualities and
 * audio qualities. Each is set and read on its own through its getter and setter.
 */
package com.bitmovin.player.config.labeling;

/**
 * The labelers that name tracks and qualities; each one is optional.
 */
public class LabelingConfiguration {
    /**
     * All four labelers start null, so a getter returns null for any labeler that was never set.
     */
    private AudioLabeler audioLabeler;
    private SubtitleLabeler subtitleLabeler;
    private VideoQualityLabeler videoQualityLabeler;
    private AudioQualityLabeler audioQualityLabeler;

    public AudioLabeler getAudioLabeler() {
        return audioLabeler;
    }

    /**
     * Setting null again clears a labeler that was set before.
     */
    public void setAudioLabeler(AudioLabeler audioLabeler) {
        this.audioLabeler = audioLabeler;
    }

    public SubtitleLabeler getSubtitleLabeler() {
        return subtitleLabeler;
    }

    public void setSubtitleLabeler(SubtitleLabeler subtitleLabeler) {
        this.subtitleLabeler = subtitleLabeler;
    }

    public VideoQualityLabeler getVideoQualityLabeler() {
        return videoQualityLabeler;
    }

    public void setVideoQualityLabeler(VideoQualityLabeler videoQualityLabeler) {
        this.videoQualityLabeler = videoQualityLabeler;
    }

    public AudioQualityLabeler getAudioQualityLabeler() {
        return audioQualityLabeler;
    }

    public void setAudioQualityLabeler(AudioQualityLabeler audioQualityLabeler) {
        this.audioQualityLabeler = audioQualityLabeler;
    }
}
