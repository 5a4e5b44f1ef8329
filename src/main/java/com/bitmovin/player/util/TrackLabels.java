/*
 * Resolves the display label for a quality or track. A labeler from the source item's labeling
 * configuration supplies a custom label, and the object's own label is the fallback. copyWithLabel
 * builds a new SubtitleTrack with only the label replaced.
 */
package com.bitmovin.player.util;

import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.Quality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.Track;

public class TrackLabels {
    /**
     * The type check runs first, so an object that is neither a Quality nor a Track throws
     * IllegalArgumentException even when sourceItem is null. After that, a null source item,
     * configuration or custom label each return the object's own label.
     */
    public static String resolveLabel(SourceItem sourceItem, Object o) {
        String defaultLabel;

        if (o instanceof Quality) {
            defaultLabel = ((Quality) o).getLabel();
        } else if (o instanceof Track) {
            defaultLabel = ((Track) o).getLabel();
        } else {
            throw new IllegalArgumentException("The argument is not of the right type");
        }

        if (sourceItem == null) {
            return defaultLabel;
        }

        LabelingConfiguration labelingConfiguration = sourceItem.getLabelingConfiguration();

        if (labelingConfiguration == null) {
            return defaultLabel;
        }

        String customLabel = findCustomLabel(o, labelingConfiguration);

        // A labeler that returns null falls back to the default, so a labeler can rename just some
        // entries.
        if (customLabel == null) {
            return defaultLabel;
        }

        return customLabel;
    }

    private static String findCustomLabel(Object o, LabelingConfiguration labelingConfiguration) {
        // Each branch needs both the matching type and its labeler. For example, an AudioTrack
        // with no audio labeler gives null even when other labelers are set.
        if (o instanceof AudioTrack && labelingConfiguration.getAudioLabeler() != null) {
            return labelingConfiguration.getAudioLabeler().getAudioLabel((AudioTrack) o);
        } else if (o instanceof SubtitleTrack && labelingConfiguration.getSubtitleLabeler() != null) {
            return labelingConfiguration.getSubtitleLabeler().getSubtitleLabel((SubtitleTrack) o);
        } else if (o instanceof VideoQuality && labelingConfiguration.getVideoQualityLabeler() != null) {
            return labelingConfiguration.getVideoQualityLabeler().getVideoQualityLabel((VideoQuality) o);
        } else if (o instanceof AudioQuality && labelingConfiguration.getAudioQualityLabeler() != null) {
            return labelingConfiguration.getAudioQualityLabeler().getAudioQualityLabel((AudioQuality) o);
        }

        return null;
    }

    /**
     * The id is kept and only the label is replaced with the given one.
     */
    public static SubtitleTrack copyWithLabel(SubtitleTrack subtitleTrack, String label) {
        // The URL, MIME type, id, default flag and language are passed in the order the
        // constructor expects.
        return new SubtitleTrack(subtitleTrack.getUrl(), subtitleTrack.getMimeType(), label,
                subtitleTrack.getId(), subtitleTrack.isDefault(), subtitleTrack.getLanguage());
    }
}
