// Stand-in for ExoPlayer 2.8: decodes SubRip (.srt). Each entry gives its cue at its start time and,
// when it has an end time, a null (gap) at its end. decode is opened (public) for the library.
package com.google.android.exoplayer2.text.subrip;

import android.text.Html;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubripDecoder extends SimpleSubtitleDecoder {

    /**
     * Accepts ',' or '.' before the milliseconds, while ExoPlayer's SubRip timecode takes only a
     * comma.
     */
    private static final String TIME = "(?:(\\d+):)?(\\d+):(\\d+)[,.](\\d+)";
    private static final Pattern TIMING = Pattern.compile("\\s*" + TIME + "\\s*-->\\s*(?:" + TIME + ")?\\s*");
    private static final Pattern OVERRIDE_TAG = Pattern.compile("\\{\\\\.*?\\}");

    public SubripDecoder() {
        super("SubripDecoder");
    }

    @Override
    public SubripSubtitle decode(byte[] bytes, int length, boolean reset) {
        List<Cue> cues = new ArrayList<>();
        List<Long> cueTimesUs = new ArrayList<>();
        String[] lines = Util.fromUtf8Bytes(bytes, 0, length).replace("\uFEFF", "").split("\r\n|\r|\n");
        int i = 0;
        while (i < lines.length) {
            Matcher timing = TIMING.matcher(lines[i]);
            i++;
            // Any line that is not a timing line is skipped here, so no index line is needed;
            // ExoPlayer first expects a numeric index line before each timing line.
            if (!timing.matches()) {
                // Blank lines and entry numbers.
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i < lines.length && !lines[i].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append("<br>");
                }
                text.append(OVERRIDE_TAG.matcher(lines[i].trim()).replaceAll(""));
                i++;
            }
            cues.add(new Cue(Html.fromHtml(text.toString())));
            cueTimesUs.add(parseTimeUs(timing, 1));
            if (timing.group(5) != null) {
                cues.add(null);
                cueTimesUs.add(parseTimeUs(timing, 5));
            }
        }
        long[] times = new long[cueTimesUs.size()];
        for (int j = 0; j < times.length; j++) {
            times[j] = cueTimesUs.get(j);
        }
        return new SubripSubtitle(cues.toArray(new Cue[0]), times);
    }

    private static long parseTimeUs(Matcher matcher, int group) {
        String hours = matcher.group(group);
        long timeMs = (hours != null ? Long.parseLong(hours) * 3600000 : 0)
                + Long.parseLong(matcher.group(group + 1)) * 60000
                + Long.parseLong(matcher.group(group + 2)) * 1000
                + Long.parseLong(matcher.group(group + 3));
        return timeMs * 1000;
    }
}
