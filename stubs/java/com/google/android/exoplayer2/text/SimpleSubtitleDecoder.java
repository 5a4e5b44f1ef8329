// Stand-in for ExoPlayer 2.8: a named decoder that turns a whole subtitle file into a Subtitle.
package com.google.android.exoplayer2.text;

/**
 * Has no buffers or decode thread here, unlike the library's decoder, which decodes queued buffers
 * on its own thread.
 */
public abstract class SimpleSubtitleDecoder implements SubtitleDecoder {

    private final String name;

    protected SimpleSubtitleDecoder(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    /** Decodes the first size bytes of data; reset says the data does not continue earlier data. */
    protected abstract Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException;
}
