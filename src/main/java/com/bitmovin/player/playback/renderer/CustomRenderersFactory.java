package com.bitmovin.player.playback.renderer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * The renderers of the player's engine: one each for video, audio, text and metadata. The text
 * renderer is where the library's own subtitle decoders (SubRip, TTML images) belong.
 */
public class CustomRenderersFactory extends DefaultRenderersFactory {

    public CustomRenderersFactory(Context context) {
        super(context);
    }
}
