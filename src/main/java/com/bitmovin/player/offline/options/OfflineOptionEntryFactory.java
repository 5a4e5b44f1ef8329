/*
 * Public entry points for building option entries and option sets, whose constructors are
 * package-private. Each method only forwards its arguments, in the same order, to the matching
 * constructor. getTrackKey likewise exposes the package-private track key of any entry to code
 * outside the options package.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.TrackKey;

import java.util.List;

@SuppressWarnings("unused")
public class OfflineOptionEntryFactory {
    /**
     * The three lists are stored as given, not copied, so later changes to them show through the
     * returned options.
     */
    public static OfflineContentOptions createContentOptions(List<VideoOfflineOptionEntry> videoOptions,
                                                             List<AudioOfflineOptionEntry> audioOptions,
                                                             List<TextOfflineOptionEntry> textOptions) {
        return new OfflineContentOptions(videoOptions, audioOptions, textOptions);
    }

    /**
     * width and height are ints while frameRate is a float. They are passed after language and
     * before trackKey, the order the video constructor expects.
     */
    public static VideoOfflineOptionEntry createVideoEntry(String id, int bitrate, String mimeType, String codecs, String language,
                                                           int width, int height, float frameRate, TrackKey trackKey, OfflineOptionEntryState state) {
        return new VideoOfflineOptionEntry(id, bitrate, mimeType, codecs, language, width, height, frameRate, trackKey, state);
    }

    public static AudioOfflineOptionEntry createAudioEntry(String id, int bitrate, String mimeType, String codecs, String language,
                                                           int channelCount, int sampleRate, TrackKey trackKey, OfflineOptionEntryState state) {
        return new AudioOfflineOptionEntry(id, bitrate, mimeType, codecs, language, channelCount, sampleRate, trackKey, state);
    }

    public static TextOfflineOptionEntry createTextEntry(String id, int bitrate, String mimeType, String codecs, String language,
                                                         TrackKey trackKey, OfflineOptionEntryState state) {
        return new TextOfflineOptionEntry(id, bitrate, mimeType, codecs, language, trackKey, state);
    }

    /**
     * A null entry throws NullPointerException.
     */
    public static TrackKey getTrackKey(OfflineOptionEntry entry) {
        return entry.getTrackKey();
    }
}
