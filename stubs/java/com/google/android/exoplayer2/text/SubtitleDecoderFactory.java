// Stand-in for ExoPlayer 2.8: creates the decoder for a subtitle format.
package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;
import com.google.android.exoplayer2.text.ttml.TtmlDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;
import com.google.android.exoplayer2.util.MimeTypes;

public interface SubtitleDecoderFactory {

    boolean supportsFormat(Format format);

    SubtitleDecoder createDecoder(Format format);

    /** WebVTT, TTML and SubRip. */
    SubtitleDecoderFactory DEFAULT = new SubtitleDecoderFactory() {

        @Override
        public boolean supportsFormat(Format format) {
            // Only these three MIME types; ExoPlayer's DEFAULT also decodes SSA, TX3G, MP4 WebVTT,
            // CEA-608/708 and DVB subtitles.
            return MimeTypes.TEXT_VTT.equals(format.sampleMimeType)
                    || MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType)
                    || MimeTypes.APPLICATION_SUBRIP.equals(format.sampleMimeType);
        }

        @Override
        public SubtitleDecoder createDecoder(Format format) {
            if (MimeTypes.TEXT_VTT.equals(format.sampleMimeType)) {
                return new WebvttDecoder();
            } else if (MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType)) {
                return new TtmlDecoder();
            } else if (MimeTypes.APPLICATION_SUBRIP.equals(format.sampleMimeType)) {
                return new SubripDecoder();
            }
            throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
        }
    };
}
