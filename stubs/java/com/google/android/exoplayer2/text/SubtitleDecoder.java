// Stand-in for ExoPlayer 2.8: a decoder of subtitle samples; here each is a SimpleSubtitleDecoder,
// which decodes a whole sample at once.
package com.google.android.exoplayer2.text;

public interface SubtitleDecoder {

    String getName();
}
