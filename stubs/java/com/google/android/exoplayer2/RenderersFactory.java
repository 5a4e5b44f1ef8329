// Stand-in for ExoPlayer 2.8: builds the renderers of a player; text and metadata renderers output
// to the given listeners on the handler's looper.
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;

public interface RenderersFactory {

    Renderer[] createRenderers(Handler eventHandler, TextOutput textRendererOutput,
                               MetadataOutput metadataRendererOutput);
}
