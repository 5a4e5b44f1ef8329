// Stand-in for ExoPlayer 2.8: builds the renderers of a player.
package com.google.android.exoplayer2;

public interface RenderersFactory {

    Renderer[] createRenderers();
}
