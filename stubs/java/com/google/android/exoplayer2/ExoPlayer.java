// Stand-in for ExoPlayer 2.8: a Player that plays a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    @Deprecated
    int STATE_IDLE = Player.STATE_IDLE;
    @Deprecated
    int STATE_BUFFERING = Player.STATE_BUFFERING;
    @Deprecated
    int STATE_READY = Player.STATE_READY;
    @Deprecated
    int STATE_ENDED = Player.STATE_ENDED;

    void prepare(MediaSource mediaSource);
}
