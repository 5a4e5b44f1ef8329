// Stand-in for ExoPlayer 2.8: one renderer each for video, audio, text and metadata.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    protected final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    @Override
    public Renderer[] createRenderers() {
        return new Renderer[] {
                () -> C.TRACK_TYPE_VIDEO,
                () -> C.TRACK_TYPE_AUDIO,
                () -> C.TRACK_TYPE_TEXT,
                () -> C.TRACK_TYPE_METADATA
        };
    }
}
