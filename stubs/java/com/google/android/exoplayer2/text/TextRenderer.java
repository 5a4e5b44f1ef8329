// Stand-in for ExoPlayer 2.8: renders the selected text track. Its one sample is the whole
// subtitle file, decoded at once by the factory's decoder; the cues at the playback position go to
// the output (on its looper) each time the position passes one of the subtitle's event times.
package com.google.android.exoplayer2.text;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;

import java.util.Collections;
import java.util.List;

public final class TextRenderer implements Renderer {

    private static final String TAG = "TextRenderer";
    /** No cues have been output for the current subtitle yet. */
    private static final int NO_OUTPUT = -2;

    private final TextOutput output;
    private final Handler outputHandler;
    private final SubtitleDecoderFactory decoderFactory;
    @Nullable private Subtitle subtitle;
    /** The next event index at the last output; the cues change only when it does. */
    private int outputNextEventIndex = NO_OUTPUT;
    private boolean showingCues;

    public TextRenderer(TextOutput output, Looper outputLooper, SubtitleDecoderFactory decoderFactory) {
        this.output = output;
        this.outputHandler = new Handler(outputLooper);
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    public void setSample(@Nullable Format format, @Nullable byte[] sample) {
        subtitle = null;
        outputNextEventIndex = NO_OUTPUT;
        if (format == null || sample == null || !decoderFactory.supportsFormat(format)) {
            return;
        }
        SimpleSubtitleDecoder decoder = (SimpleSubtitleDecoder) decoderFactory.createDecoder(format);
        try {
            subtitle = decoder.decode(sample, sample.length, true);
        } catch (SubtitleDecoderException e) {
            // A decode failure leaves no subtitle and so no cues, unlike the library, which fails
            // playback with an ExoPlaybackException.
            Log.w(TAG, "Could not decode " + format.sampleMimeType, e);
        }
    }

    @Override
    public long render(long positionUs) {
        int nextEventIndex = subtitle != null ? subtitle.getNextEventTimeIndex(positionUs) : C.INDEX_UNSET;
        if (nextEventIndex != outputNextEventIndex) {
            outputNextEventIndex = nextEventIndex;
            List<Cue> cues = subtitle != null ? subtitle.getCues(positionUs) : Collections.<Cue>emptyList();
            if (!cues.isEmpty() || showingCues) {
                showingCues = !cues.isEmpty();
                outputHandler.post(() -> output.onCues(cues));
            }
        }
        return nextEventIndex == C.INDEX_UNSET ? C.TIME_END_OF_SOURCE : subtitle.getEventTime(nextEventIndex);
    }
}
