// Stand-in for ExoPlayer 2.8: the description of one media track (a rendition).
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

public final class Format {

    /** A value that is not set or not known. */
    public static final int NO_VALUE = -1;

    @Nullable public final String id;
    @Nullable public final String containerMimeType;
    @Nullable public final String sampleMimeType;
    @Nullable public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    @Nullable public final String language;

    public Format(@Nullable String id, @Nullable String containerMimeType, @Nullable String sampleMimeType,
                  @Nullable String codecs, int bitrate, int width, int height, float frameRate,
                  int channelCount, int sampleRate, @Nullable String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    /** A text track's format; the plain track selector selects text only by override, so the selection flags are not kept. */
    public static Format createTextSampleFormat(@Nullable String id, String sampleMimeType, int selectionFlags,
                                                @Nullable String language) {
        return new Format(id, null, sampleMimeType, null, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE,
                language);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Format other = (Format) obj;
        // Only these eleven fields are compared; the real Format also compares selection flags,
        // DRM and initialization data among others. Two text formats that differ only in selection
        // flags are therefore equal here but not in ExoPlayer.
        return bitrate == other.bitrate && width == other.width && height == other.height
                && frameRate == other.frameRate && channelCount == other.channelCount
                && sampleRate == other.sampleRate && Util.areEqual(id, other.id)
                && Util.areEqual(containerMimeType, other.containerMimeType)
                && Util.areEqual(sampleMimeType, other.sampleMimeType)
                && Util.areEqual(codecs, other.codecs) && Util.areEqual(language, other.language);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (sampleMimeType == null ? 0 : sampleMimeType.hashCode());
        result = 31 * result + (codecs == null ? 0 : codecs.hashCode());
        result = 31 * result + bitrate;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (language == null ? 0 : language.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + codecs + ", " + bitrate + ", " + language
                + ", [" + width + ", " + height + ", " + frameRate + "], [" + channelCount + ", " + sampleRate + "])";
    }
}
