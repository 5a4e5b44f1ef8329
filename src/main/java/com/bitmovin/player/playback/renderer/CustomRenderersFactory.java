package com.bitmovin.player.playback.renderer;

import android.content.Context;
import android.os.Looper;

import com.bitmovin.player.subrip.SubripSubtitleDecoder;
import com.bitmovin.player.ttml.TtmlImageDecoder;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;

/**
 * The renderers of the player's engine: one each for video, audio, text and metadata. The text
 * renderer decodes SubRip and TTML with the library's own decoders.
 */
public class CustomRenderersFactory extends DefaultRenderersFactory {

    /**
     * SubRip shows overlapping cues together, TTML shows its embedded images too; the other
     * formats keep the engine's decoders.
     */
    private static final SubtitleDecoderFactory SUBTITLE_DECODER_FACTORY = new SubtitleDecoderFactory() {
        // Accepts exactly what the default factory accepts. SubRip and TTML stay supported even
        // though createDecoder gives them other decoders.
        @Override
        public boolean supportsFormat(Format format) {
            return SubtitleDecoderFactory.DEFAULT.supportsFormat(format);
        }

        @Override
        public SubtitleDecoder createDecoder(Format format) {
            // Matched on sampleMimeType. Any other MIME type falls through to the default
            // factory's decoder.
            if (MimeTypes.APPLICATION_SUBRIP.equals(format.sampleMimeType)) {
                return new SubripSubtitleDecoder();
            } else if (MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType)) {
                return new TtmlImageDecoder();
            }
            return SubtitleDecoderFactory.DEFAULT.createDecoder(format);
        }
    };

    public CustomRenderersFactory(Context context) {
        super(context);
    }

    /**
     * Replaces the parent's text renderers with this one renderer. extensionRendererMode is not
     * read, so no extension text renderer is added.
     */
    @Override
    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
                                      int extensionRendererMode, ArrayList<Renderer> out) {
        out.add(new TextRenderer(output, outputLooper, SUBTITLE_DECODER_FACTORY));
    }
}
