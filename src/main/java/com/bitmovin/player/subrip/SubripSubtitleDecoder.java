/*
 * Decodes SubRip data by passing it to ExoPlayer's SubripDecoder and wrapping each result in a
 * CueTimelineSubtitle, which turns the cue list and its times into start and end events that
 * account for overlapping cues.
 */
package com.bitmovin.player.subrip;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;
import com.google.android.exoplayer2.text.subrip.SubripSubtitle;

public class SubripSubtitleDecoder extends SimpleSubtitleDecoder {

    /**
     * A single SubripDecoder is reused for every decode call, and the reset flag is passed through
     * to it.
     */
    private @NonNull
    SubripDecoder subripDecoder = new SubripDecoder();

    public SubripSubtitleDecoder() {
        super("BitmovinSubripDecoder");
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        SubripSubtitle subripSubtitle = subripDecoder.decode(data, size, reset);

        return new CueTimelineSubtitle(subripSubtitle);
    }
}
