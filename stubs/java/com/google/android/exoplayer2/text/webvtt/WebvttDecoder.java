// Stand-in for ExoPlayer 2.8: decodes WebVTT. Cue settings, STYLE, REGION and NOTE blocks are
// skipped; b/i/u tags become styles and other tags are dropped. decode is opened (public).
package com.google.android.exoplayer2.text.webvtt;

import android.text.Html;

import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebvttDecoder extends SimpleSubtitleDecoder {

    private static final String TIME = "((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})";
    /**
     * This is stricter than ExoPlayer, which takes any non-blank token on each side of the arrow,
     * so a timing such as 1:02.5 skips the whole block here.
     */
    private static final Pattern TIMING = Pattern.compile("^" + TIME + "\\s+-->\\s+" + TIME + ".*$");
    private static final Pattern HEADER = Pattern.compile("^\uFEFF?WEBVTT([ \t].*)?$");
    private static final Pattern TIMESTAMP_TAG = Pattern.compile("<\\d[^>]*>");

    public WebvttDecoder() {
        super("WebvttDecoder");
    }

    @Override
    public WebvttSubtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        String[] lines = Util.fromUtf8Bytes(bytes, 0, length).split("\r\n|\r|\n");
        if (lines.length == 0 || !HEADER.matcher(lines[0]).matches()) {
            throw new SubtitleDecoderException("Missing WEBVTT header");
        }
        List<WebvttCue> cues = new ArrayList<>();
        int i = 1;
        while (i < lines.length) {
            // Skip to the start of the next block.
            if (lines[i].trim().isEmpty()) {
                i++;
                continue;
            }
            Matcher timing = TIMING.matcher(lines[i]);
            if (!timing.matches() && i + 1 < lines.length && TIMING.matcher(lines[i + 1]).matches()) {
                // A cue identifier line before the timing line.
                i++;
                timing = TIMING.matcher(lines[i]);
            }
            i++;
            if (!timing.matches()) {
                while (i < lines.length && !lines[i].trim().isEmpty()) {
                    i++;
                }
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i < lines.length && !lines[i].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append("<br>");
                }
                text.append(TIMESTAMP_TAG.matcher(lines[i]).replaceAll(""));
                i++;
            }
            cues.add(new WebvttCue(parseTimeUs(timing.group(1)), parseTimeUs(timing.group(2)),
                    Html.fromHtml(text.toString())));
        }
        return new WebvttSubtitle(cues);
    }

    private static long parseTimeUs(String time) {
        String[] parts = time.split(":");
        long timeMs = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            timeMs = timeMs * 60 + Long.parseLong(parts[i]);
        }
        String[] secondsAndMillis = parts[parts.length - 1].split("\\.");
        timeMs = (timeMs * 60 + Long.parseLong(secondsAndMillis[0])) * 1000 + Long.parseLong(secondsAndMillis[1]);
        return timeMs * 1000;
    }
}
