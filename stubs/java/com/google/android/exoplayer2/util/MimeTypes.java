// Stand-in for ExoPlayer 2.8: MIME type names and the track type they belong to.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {

    public static final String BASE_TYPE_VIDEO = "video";
    public static final String BASE_TYPE_AUDIO = "audio";
    public static final String BASE_TYPE_TEXT = "text";
    public static final String BASE_TYPE_APPLICATION = "application";

    public static final String VIDEO_MP4 = BASE_TYPE_VIDEO + "/mp4";
    public static final String VIDEO_H264 = BASE_TYPE_VIDEO + "/avc";
    public static final String AUDIO_MP4 = BASE_TYPE_AUDIO + "/mp4";
    public static final String AUDIO_AAC = BASE_TYPE_AUDIO + "/mp4a-latm";
    public static final String TEXT_VTT = BASE_TYPE_TEXT + "/vtt";
    public static final String TEXT_SSA = BASE_TYPE_TEXT + "/x-ssa";
    public static final String APPLICATION_MP4 = BASE_TYPE_APPLICATION + "/mp4";
    public static final String APPLICATION_TTML = BASE_TYPE_APPLICATION + "/ttml+xml";
    public static final String APPLICATION_SUBRIP = BASE_TYPE_APPLICATION + "/x-subrip";
    public static final String APPLICATION_ID3 = BASE_TYPE_APPLICATION + "/id3";
    public static final String APPLICATION_EMSG = BASE_TYPE_APPLICATION + "/x-emsg";

    private MimeTypes() {
    }

    /** Returns the C.TRACK_TYPE_* of a sample MIME type, by its base type or known subtitle types. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith(BASE_TYPE_VIDEO + "/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith(BASE_TYPE_AUDIO + "/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith(BASE_TYPE_TEXT + "/") || APPLICATION_TTML.equals(mimeType)
                || APPLICATION_SUBRIP.equals(mimeType)) {
            // ExoPlayer also counts further application types as text, such as CEA-608 captions
            // and PGS subtitles.
            return C.TRACK_TYPE_TEXT;
        } else if (APPLICATION_ID3.equals(mimeType) || APPLICATION_EMSG.equals(mimeType)) {
            // ExoPlayer also maps SCTE-35 to metadata.
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
