// Stand-in for ExoPlayer 2.8: a node of a TTML document (an element or a text run) with its timing,
// style and region. Opened here (public, non-final, protected constructor) for the library.
package com.google.android.exoplayer2.text.ttml;

import android.text.Layout;
import android.text.SpannableStringBuilder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TtmlNode {

    public static final String ANONYMOUS_REGION_ID = "";

    public final String tag;
    public final String text;
    public final boolean isTextNode;
    public final long startTimeUs;
    public final long endTimeUs;
    public final TtmlStyle style;
    public final String regionId;
    private final String[] styleIds;
    private final List<TtmlNode> children = new ArrayList<>();

    protected TtmlNode(String tag, String text, long startTimeUs, long endTimeUs, TtmlStyle style,
                       String[] styleIds, String regionId) {
        this.tag = tag;
        this.text = text;
        this.isTextNode = text != null;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.style = style;
        this.styleIds = styleIds;
        this.regionId = regionId != null ? regionId : ANONYMOUS_REGION_ID;
    }

    /** A text run; runs of white space become one space. */
    public static TtmlNode buildTextNode(String text) {
        return new TtmlNode(null, text.replaceAll("\\s+", " "), C.TIME_UNSET, C.TIME_UNSET, null, null,
                ANONYMOUS_REGION_ID);
    }

    public static TtmlNode buildNode(String tag, long startTimeUs, long endTimeUs, TtmlStyle style,
                                     String[] styleIds, String regionId) {
        return new TtmlNode(tag, null, startTimeUs, endTimeUs, style, styleIds, regionId);
    }

    public boolean isActive(long timeUs) {
        return (startTimeUs == C.TIME_UNSET || startTimeUs <= timeUs)
                && (endTimeUs == C.TIME_UNSET || timeUs < endTimeUs);
    }

    public void addChild(TtmlNode child) {
        children.add(child);
    }

    public TtmlNode getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /** Every start and end time in this subtree, sorted, without repeats. */
    public long[] getEventTimesUs() {
        TreeSet<Long> times = new TreeSet<>();
        collectEventTimes(times);
        long[] result = new long[times.size()];
        int i = 0;
        for (long time : times) {
            result[i++] = time;
        }
        return result;
    }

    /** One cue per region with text at timeUs. The list may be added to. */
    public List<Cue> getCues(long timeUs, Map<String, TtmlStyle> globalStyles, Map<String, TtmlRegion> regionMap) {
        Map<String, RegionText> regionTexts = new LinkedHashMap<>();
        collectText(timeUs, ANONYMOUS_REGION_ID, null, globalStyles, regionTexts);
        List<Cue> cues = new ArrayList<>();
        for (Map.Entry<String, RegionText> entry : regionTexts.entrySet()) {
            RegionText regionText = entry.getValue();
            CharSequence cueText = regionText.finish();
            if (cueText.length() == 0) {
                continue;
            }
            TtmlRegion region = regionMap.get(entry.getKey());
            if (region == null) {
                region = new TtmlRegion(entry.getKey());
            }
            cues.add(new Cue(cueText, regionText.alignment, region.line, region.lineType, region.lineAnchor,
                    region.position, Cue.TYPE_UNSET, region.width));
        }
        return cues;
    }

    /**
     * Every node's start and end time is collected here, while ExoPlayer adds only the times of p
     * elements and of the nodes below them.
     */
    private void collectEventTimes(TreeSet<Long> times) {
        if (startTimeUs != C.TIME_UNSET) {
            times.add(startTimeUs);
        }
        if (endTimeUs != C.TIME_UNSET) {
            times.add(endTimeUs);
        }
        for (TtmlNode child : children) {
            child.collectEventTimes(times);
        }
    }

    private void collectText(long timeUs, String parentRegionId, Layout.Alignment parentAlignment,
                             Map<String, TtmlStyle> globalStyles, Map<String, RegionText> regionTexts) {
        if (!isActive(timeUs)) {
            return;
        }
        String region = ANONYMOUS_REGION_ID.equals(regionId) ? parentRegionId : regionId;
        RegionText regionText = regionTexts.get(region);
        if (regionText == null) {
            regionText = new RegionText();
            regionTexts.put(region, regionText);
        }
        if (isTextNode) {
            regionText.append(text);
            return;
        }
        if ("br".equals(tag)) {
            regionText.text.append('\n');
            return;
        }
        TtmlStyle resolved = resolveStyle(globalStyles);
        Layout.Alignment alignment = resolved != null && resolved.getTextAlign() != null
                ? resolved.getTextAlign() : parentAlignment;
        if ("p".equals(tag)) {
            regionText.startParagraph();
            if (alignment != null) {
                regionText.alignment = alignment;
            }
        }
        int span = resolved != null ? regionText.startSpan(resolved) : -1;
        for (TtmlNode child : children) {
            child.collectText(timeUs, region, alignment, globalStyles, regionTexts);
        }
        if (span != -1) {
            regionText.endSpan(span);
        }
    }

    /** The inline style, then the referenced global styles for what it leaves unset. */
    private TtmlStyle resolveStyle(Map<String, TtmlStyle> globalStyles) {
        if (style == null && styleIds == null) {
            return null;
        }
        TtmlStyle resolved = new TtmlStyle().chain(style);
        if (styleIds != null) {
            for (String id : styleIds) {
                resolved.chain(globalStyles.get(id));
            }
        }
        return resolved;
    }

    /** The text of one region, with its styles applied once the text is complete. */
    private static final class RegionText {

        final SpannableStringBuilder text = new SpannableStringBuilder();
        final List<TtmlStyle> spanStyles = new ArrayList<>();
        final List<int[]> spanRanges = new ArrayList<>();
        Layout.Alignment alignment;

        void append(String run) {
            int length = text.length();
            if (run.startsWith(" ") && (length == 0 || text.charAt(length - 1) == ' '
                    || text.charAt(length - 1) == '\n')) {
                run = run.substring(1);
            }
            text.append(run);
        }

        void startParagraph() {
            if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
        }

        int startSpan(TtmlStyle style) {
            spanStyles.add(style);
            spanRanges.add(new int[] {text.length(), text.length()});
            return spanStyles.size() - 1;
        }

        void endSpan(int index) {
            spanRanges.get(index)[1] = text.length();
        }

        CharSequence finish() {
            int end = text.length();
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            text.delete(end, text.length());
            // Outer styles first, so the styles of nested nodes win.
            for (int i = 0; i < spanStyles.size(); i++) {
                int[] range = spanRanges.get(i);
                spanStyles.get(i).applyTo(text, Math.min(range[0], end), Math.min(range[1], end));
            }
            return text;
        }
    }
}
