// Stand-in for ExoPlayer 2.8: decodes TTML (timing, styles, regions given in % or cells, p/span/br
// text). Opened here (non-final, helpers protected) so that the library can extend it.
package com.google.android.exoplayer2.text.ttml;

import android.graphics.Color;
import android.text.Layout;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TtmlDecoder extends SimpleSubtitleDecoder {

    private static final String TAG = "TtmlDecoder";

    private static final Pattern CLOCK_TIME = Pattern.compile(
            "^(\\d+):(\\d{2}):(\\d{2})(?:(\\.\\d+)|:(\\d{2})(?:\\.(\\d+))?)?$");
    private static final Pattern OFFSET_TIME = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|m|s|ms|f|t)$");
    private static final Pattern COORDINATES = Pattern.compile(
            "^\\s*([-+]?\\d+(?:\\.\\d+)?)(%|c)\\s+([-+]?\\d+(?:\\.\\d+)?)(%|c)\\s*$");
    private static final List<String> SUPPORTED_TAGS = Arrays.asList("tt", "head", "body", "div", "p", "span",
            "br", "style", "styling", "layout", "region", "metadata", "image", "data", "information");

    /** Frame rate, sub-frame rate and tick rate that frame and tick times are counted in. */
    protected static final class FrameAndTickRate {

        final float effectiveFrameRate;
        final int subFrameRate;
        final int tickRate;

        FrameAndTickRate(float effectiveFrameRate, int subFrameRate, int tickRate) {
            this.effectiveFrameRate = effectiveFrameRate;
            this.subFrameRate = subFrameRate;
            this.tickRate = tickRate;
        }
    }

    /** The grid of cells that cell ("c") lengths are counted in. */
    protected static final class CellResolution {

        final int columns;
        final int rows;

        CellResolution(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    protected static final FrameAndTickRate DEFAULT_FRAME_AND_TICK_RATE = new FrameAndTickRate(30, 1, 1);
    protected static final CellResolution DEFAULT_CELL_RESOLUTION = new CellResolution(32, 15);

    protected final XmlPullParserFactory xmlParserFactory;

    public TtmlDecoder() {
        super("TtmlDecoder");
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
            xmlParserFactory.setNamespaceAware(true);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    @Override
    protected TtmlSubtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        try {
            XmlPullParser parser = xmlParserFactory.newPullParser();
            Map<String, TtmlStyle> globalStyles = new HashMap<>();
            Map<String, TtmlRegion> regionMap = new HashMap<>();
            regionMap.put(TtmlNode.ANONYMOUS_REGION_ID, new TtmlRegion(null));
            parser.setInput(new ByteArrayInputStream(bytes, 0, length), null);
            FrameAndTickRate frameAndTickRate = DEFAULT_FRAME_AND_TICK_RATE;
            CellResolution cellResolution = DEFAULT_CELL_RESOLUTION;
            LinkedList<TtmlNode> nodeStack = new LinkedList<>();
            TtmlSubtitle subtitle = null;
            // Above zero while inside an element that is skipped.
            int skipDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (skipDepth > 0) {
                    if (event == XmlPullParser.START_TAG) {
                        skipDepth++;
                    } else if (event == XmlPullParser.END_TAG) {
                        skipDepth--;
                    }
                    continue;
                }
                TtmlNode parent = nodeStack.peekLast();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("tt".equals(name)) {
                        frameAndTickRate = parseFrameAndTickRates(parser);
                        cellResolution = parseCellResolution(parser, DEFAULT_CELL_RESOLUTION);
                    }
                    if (!isSupportedTag(name)) {
                        Log.i(TAG, "Ignoring unsupported tag: " + name);
                        skipDepth = 1;
                    } else if ("head".equals(name)) {
                        parseHead(parser, globalStyles, regionMap, cellResolution);
                    } else {
                        try {
                            TtmlNode node = parseNode(parser, parent, regionMap, frameAndTickRate);
                            nodeStack.addLast(node);
                            if (parent != null) {
                                parent.addChild(node);
                            }
                        } catch (SubtitleDecoderException e) {
                            Log.w(TAG, "Skipping element", e);
                            skipDepth = 1;
                        }
                    }
                } else if (event == XmlPullParser.TEXT && parent != null) {
                    parent.addChild(TtmlNode.buildTextNode(parser.getText()));
                } else if (event == XmlPullParser.END_TAG && !nodeStack.isEmpty()) {
                    if ("tt".equals(parser.getName())) {
                        subtitle = new TtmlSubtitle(nodeStack.getLast(), globalStyles, regionMap);
                    }
                    nodeStack.removeLast();
                }
            }
            if (subtitle == null) {
                throw new SubtitleDecoderException("No tt element");
            }
            return subtitle;
        } catch (XmlPullParserException e) {
            throw new SubtitleDecoderException("Unable to decode source", e);
        } catch (IOException e) {
            throw new IllegalStateException("Unexpected error when reading input.", e);
        }
    }

    /** Reads the styles and regions of head, up to its end tag. */
    private void parseHead(XmlPullParser parser, Map<String, TtmlStyle> globalStyles,
                           Map<String, TtmlRegion> regionMap, CellResolution cellResolution)
            throws IOException, XmlPullParserException {
        do {
            parser.next();
            if (XmlPullParserUtil.isStartTag(parser, "style")) {
                TtmlStyle style = parseStyleAttributes(parser, new TtmlStyle());
                String parentStyleIds = XmlPullParserUtil.getAttributeValue(parser, "style");
                if (parentStyleIds != null) {
                    for (String id : parseStyleIds(parentStyleIds)) {
                        style.chain(globalStyles.get(id));
                    }
                }
                if (style.getId() != null) {
                    globalStyles.put(style.getId(), style);
                }
            } else if (XmlPullParserUtil.isStartTag(parser, "region")) {
                TtmlRegion region = parseRegionAttributes(parser, cellResolution);
                if (region != null) {
                    regionMap.put(region.id, region);
                }
            }
        } while (!XmlPullParserUtil.isEndTag(parser, "head")
                && parser.getEventType() != XmlPullParser.END_DOCUMENT);
    }

    /** ttp:frameRate (times ttp:frameRateMultiplier), ttp:subFrameRate and ttp:tickRate of tt. */
    protected FrameAndTickRate parseFrameAndTickRates(XmlPullParser parser) throws SubtitleDecoderException {
        try {
            String frameRateValue = XmlPullParserUtil.getAttributeValue(parser, "frameRate");
            float frameRate = frameRateValue != null ? Integer.parseInt(frameRateValue)
                    : DEFAULT_FRAME_AND_TICK_RATE.effectiveFrameRate;
            String multiplier = XmlPullParserUtil.getAttributeValue(parser, "frameRateMultiplier");
            if (multiplier != null) {
                String[] parts = multiplier.trim().split("\\s+");
                if (parts.length != 2) {
                    throw new SubtitleDecoderException("frameRateMultiplier doesn't have 2 parts");
                }
                frameRate = frameRate * Integer.parseInt(parts[0]) / Integer.parseInt(parts[1]);
            }
            String subFrameRate = XmlPullParserUtil.getAttributeValue(parser, "subFrameRate");
            String tickRate = XmlPullParserUtil.getAttributeValue(parser, "tickRate");
            return new FrameAndTickRate(frameRate,
                    subFrameRate != null ? Integer.parseInt(subFrameRate) : DEFAULT_FRAME_AND_TICK_RATE.subFrameRate,
                    tickRate != null ? Integer.parseInt(tickRate) : DEFAULT_FRAME_AND_TICK_RATE.tickRate);
        } catch (NumberFormatException e) {
            throw new SubtitleDecoderException("Malformed frame or tick rate", e);
        }
    }

    /** ttp:cellResolution ("columns rows") of tt, else defaultValue. */
    protected CellResolution parseCellResolution(XmlPullParser parser, CellResolution defaultValue)
            throws SubtitleDecoderException {
        String value = XmlPullParserUtil.getAttributeValue(parser, "cellResolution");
        if (value == null) {
            return defaultValue;
        }
        String[] parts = value.trim().split("\\s+");
        // A value that does not parse throws here and fails the whole decode, while ExoPlayer logs
        // a malformed value and returns defaultValue, throwing only for a zero count.
        try {
            int columns = Integer.parseInt(parts[0]);
            int rows = Integer.parseInt(parts[1]);
            if (parts.length != 2 || columns <= 0 || rows <= 0) {
                throw new SubtitleDecoderException("Invalid cell resolution " + value);
            }
            return new CellResolution(columns, rows);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new SubtitleDecoderException("Invalid cell resolution " + value, e);
        }
    }

    protected static boolean isSupportedTag(String tag) {
        return SUPPORTED_TAGS.contains(tag);
    }

    /** Adds the styling attributes of the current element to style (created if null and needed). */
    protected TtmlStyle parseStyleAttributes(XmlPullParser parser, TtmlStyle style) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            // Only id, colours, weight, style, decoration and alignment are read here; ExoPlayer
            // also reads fontFamily and fontSize.
            switch (parser.getAttributeName(i)) {
                case "id":
                    if ("style".equals(parser.getName())) {
                        style = create(style).setId(value);
                    }
                    break;
                case "color":
                    Integer color = parseColor(value);
                    if (color != null) {
                        style = create(style).setFontColor(color);
                    }
                    break;
                case "backgroundColor":
                    Integer backgroundColor = parseColor(value);
                    if (backgroundColor != null) {
                        style = create(style).setBackgroundColor(backgroundColor);
                    }
                    break;
                case "fontWeight":
                    style = create(style).setBold("bold".equalsIgnoreCase(value));
                    break;
                case "fontStyle":
                    style = create(style).setItalic("italic".equalsIgnoreCase(value));
                    break;
                case "textDecoration":
                    // Any value but "underline" clears underline here and line-through is never
                    // kept, while ExoPlayer reads underline, nounderline, linethrough and
                    // nolinethrough and leaves the other flag alone.
                    style = create(style).setUnderline("underline".equalsIgnoreCase(value));
                    break;
                case "textAlign":
                    Layout.Alignment alignment = parseAlignment(value);
                    if (alignment != null) {
                        style = create(style).setTextAlign(alignment);
                    }
                    break;
                default:
                    break;
            }
        }
        return style;
    }

    /** The ids of an IDREFS attribute (space separated). */
    protected String[] parseStyleIds(String parentStyleIds) {
        String trimmed = parentStyleIds.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    /** A region with xml:id and tts:origin (and tts:extent, tts:displayAlign) in % or cells; else null. */
    protected TtmlRegion parseRegionAttributes(XmlPullParser parser, CellResolution cellResolution) {
        String id = XmlPullParserUtil.getAttributeValue(parser, "id");
        // Cell units are accepted here, while ExoPlayer reads a region's origin and extent only as
        // percentages and drops a region whose origin does not match.
        float[] origin = parseCoordinates(XmlPullParserUtil.getAttributeValue(parser, "origin"), cellResolution);
        if (id == null || origin == null) {
            return null;
        }
        // A region with no valid extent is kept here with an unset width and zero height, while
        // ExoPlayer logs and drops a region without an extent.
        float[] extent = parseCoordinates(XmlPullParserUtil.getAttributeValue(parser, "extent"), cellResolution);
        float width = extent != null ? extent[0] : Cue.DIMEN_UNSET;
        float height = extent != null ? extent[1] : 0;
        float line = origin[1];
        int lineAnchor = Cue.ANCHOR_TYPE_START;
        String displayAlign = XmlPullParserUtil.getAttributeValue(parser, "displayAlign");
        if ("center".equalsIgnoreCase(displayAlign)) {
            line += height / 2;
            lineAnchor = Cue.ANCHOR_TYPE_MIDDLE;
        } else if ("after".equalsIgnoreCase(displayAlign)) {
            line += height;
            lineAnchor = Cue.ANCHOR_TYPE_END;
        }
        return new TtmlRegion(id, origin[0], line, Cue.LINE_TYPE_FRACTION, lineAnchor, width);
    }

    /** A TTML time expression (clock time or offset time) in microseconds. */
    protected static long parseTimeExpression(String time, FrameAndTickRate frameAndTickRate)
            throws SubtitleDecoderException {
        Matcher clock = CLOCK_TIME.matcher(time.trim());
        if (clock.matches()) {
            double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                    + Long.parseLong(clock.group(3));
            if (clock.group(4) != null) {
                seconds += Double.parseDouble(clock.group(4));
            }
            if (clock.group(5) != null) {
                seconds += Long.parseLong(clock.group(5)) / frameAndTickRate.effectiveFrameRate;
            }
            if (clock.group(6) != null) {
                seconds += Long.parseLong(clock.group(6)) / (double) frameAndTickRate.subFrameRate
                        / frameAndTickRate.effectiveFrameRate;
            }
            return (long) (seconds * C.MICROS_PER_SECOND);
        }
        Matcher offset = OFFSET_TIME.matcher(time.trim());
        if (offset.matches()) {
            double value = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h":
                    value *= 3600;
                    break;
                case "m":
                    value *= 60;
                    break;
                case "ms":
                    value /= 1000;
                    break;
                case "f":
                    value /= frameAndTickRate.effectiveFrameRate;
                    break;
                case "t":
                    value /= frameAndTickRate.tickRate;
                    break;
                default:
                    break;
            }
            return (long) (value * C.MICROS_PER_SECOND);
        }
        throw new SubtitleDecoderException("Malformed time expression: " + time);
    }

    /** Parses begin, end, dur, style and region of an element; times are offset by the parent's begin. */
    protected TtmlNode parseNode(XmlPullParser parser, TtmlNode parent, Map<String, TtmlRegion> regionMap,
                                 FrameAndTickRate frameAndTickRate) throws SubtitleDecoderException {
        long startTimeUs = C.TIME_UNSET;
        long endTimeUs = C.TIME_UNSET;
        long durationUs = C.TIME_UNSET;
        String regionId = TtmlNode.ANONYMOUS_REGION_ID;
        String[] styleIds = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            switch (parser.getAttributeName(i)) {
                case "begin":
                    startTimeUs = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "end":
                    endTimeUs = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "dur":
                    durationUs = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "style":
                    String[] ids = parseStyleIds(value);
                    if (ids.length > 0) {
                        styleIds = ids;
                    }
                    break;
                case "region":
                    if (regionMap.containsKey(value)) {
                        regionId = value;
                    }
                    break;
                default:
                    break;
            }
        }
        if (parent != null && parent.startTimeUs != C.TIME_UNSET) {
            if (startTimeUs != C.TIME_UNSET) {
                startTimeUs += parent.startTimeUs;
            }
            if (endTimeUs != C.TIME_UNSET) {
                endTimeUs += parent.startTimeUs;
            }
        }
        if (endTimeUs == C.TIME_UNSET) {
            if (durationUs != C.TIME_UNSET) {
                endTimeUs = (startTimeUs != C.TIME_UNSET ? startTimeUs : 0) + durationUs;
            } else if (parent != null) {
                endTimeUs = parent.endTimeUs;
            }
        }
        return TtmlNode.buildNode(parser.getName(), startTimeUs, endTimeUs, parseStyleAttributes(parser, null),
                styleIds, regionId);
    }

    private static TtmlStyle create(TtmlStyle style) {
        return style != null ? style : new TtmlStyle();
    }

    private static float[] parseCoordinates(String value, CellResolution cellResolution) {
        if (value == null) {
            return null;
        }
        Matcher matcher = COORDINATES.matcher(value);
        if (!matcher.matches()) {
            return null;
        }
        float x = Float.parseFloat(matcher.group(1));
        float y = Float.parseFloat(matcher.group(3));
        x = "%".equals(matcher.group(2)) ? x / 100 : x / cellResolution.columns;
        y = "%".equals(matcher.group(4)) ? y / 100 : y / cellResolution.rows;
        return new float[] {x, y};
    }

    private static Layout.Alignment parseAlignment(String value) {
        switch (value.toLowerCase()) {
            case "left":
            case "start":
                return Layout.Alignment.ALIGN_NORMAL;
            case "right":
            case "end":
                return Layout.Alignment.ALIGN_OPPOSITE;
            case "center":
                return Layout.Alignment.ALIGN_CENTER;
            default:
                return null;
        }
    }

    /** #rrggbb, #rrggbbaa, rgb(r,g,b), rgba(r,g,b,a) or a colour name; null if unknown. */
    private static Integer parseColor(String value) {
        String color = value.replace(" ", "").toLowerCase();
        try {
            if (color.startsWith("#") && color.length() == 9) {
                long rgba = Long.parseLong(color.substring(1), 16);
                return (int) ((rgba & 0xFF) << 24 | rgba >>> 8);
            } else if (color.startsWith("rgb")) {
                String[] parts = color.substring(color.indexOf('(') + 1, color.indexOf(')')).split(",");
                int alpha = parts.length == 4 ? Integer.parseInt(parts[3]) : 0xFF;
                return Color.argb(alpha, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            }
            // Names go through Android's Color.parseColor, which knows a short list, so a name
            // such as "transparent" or "orange" gives null here, while ExoPlayer's colour parser
            // knows the CSS colour names.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.w(TAG, "Unknown color " + value);
            return null;
        }
    }
}
