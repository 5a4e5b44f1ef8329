/*
 * Parses a TTML document in a single pull-parser pass into an ImageTtmlSubtitle whose nodes can
 * reference images embedded in the head. The tt element supplies the frame and tick rates and the
 * cell resolution. parseHead consumes head wholesale into shared style, region and image maps.
 * Every other supported element becomes a node that is pushed on a stack and attached to its
 * parent, while unsupported or unparsable elements are skipped with all their content by a depth
 * counter. When tt closes, its node becomes the root of the subtitle, which shares the three maps.
 */
package com.bitmovin.player.ttml;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.ttml.TtmlDecoder;
import com.google.android.exoplayer2.text.ttml.TtmlNode;
import com.google.android.exoplayer2.text.ttml.TtmlRegion;
import com.google.android.exoplayer2.text.ttml.TtmlStyle;
import com.google.android.exoplayer2.text.ttml.TtmlSubtitle;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TtmlImageDecoder extends TtmlDecoder {

    @Override
    protected TtmlSubtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException {
        try {
            XmlPullParser xmlParser = xmlParserFactory.newPullParser();
            Map<String, TtmlStyle> globalStyles = new HashMap<>();
            Map<String, TtmlRegion> regionMap = new HashMap<>();
            Map<String, TtmlImage> imageMap = new HashMap<>();
            // Every node starts with the anonymous region id, and this entry lets that default
            // resolve like any declared region.
            regionMap.put(TtmlNode.ANONYMOUS_REGION_ID, new TtmlRegion(null));
            xmlParser.setInput(new ByteArrayInputStream(data, 0, size), null);

            TtmlSubtitle ttmlSubtitle = null;
            LinkedList<TtmlNode> nodeStack = new LinkedList<>();

            // Depth inside a skipped element: 0 means normal parsing. While it is positive, only
            // start and end tags are counted, so the skipped element's own end tag brings it back
            // to 0 without touching the node stack.
            int nestedPrivateInvalidContentDepth = 0;

            int eventType = xmlParser.getEventType();
            FrameAndTickRate frameAndTickRate = DEFAULT_FRAME_AND_TICK_RATE;
            CellResolution cellResolution = DEFAULT_CELL_RESOLUTION;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The innermost open node, or null while the tt element itself is being parsed.
                TtmlNode parent = nodeStack.peekLast();
                if (nestedPrivateInvalidContentDepth == 0) {
                    String name = xmlParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // The tt attributes are read first, so the timing and cell resolution
                        // apply to all later nodes and regions; until then the defaults hold.
                        if ("tt".equals(name)) {
                            frameAndTickRate = parseFrameAndTickRates(xmlParser);
                            cellResolution = parseCellResolution(xmlParser, DEFAULT_CELL_RESOLUTION);
                        }

                        if (!isSupportedTag(name)) {
                            Log.i("BitmovinTtmlDecoder", "Ignoring unsupported tag: " + xmlParser.getName());
                            // An unsupported start tag moves the depth to 1, and its matching end
                            // tag returns it to 0 in the skip branch below.
                            nestedPrivateInvalidContentDepth++;
                        } else if ("head".equals(name)) {
                            // parseHead reads up to and including the head end tag, so this loop
                            // never sees that end tag; this matters because head is never pushed
                            // on the node stack.
                            parseHead(xmlParser, globalStyles, regionMap, cellResolution, imageMap);
                        } else {
                            try {
                                TtmlNode node = parseNode(xmlParser, parent, regionMap, frameAndTickRate);
                                // Pushing here and popping at the matching end tag keeps the stack
                                // equal to the chain of open supported elements.
                                nodeStack.addLast(node);
                                if (parent != null) {
                                    parent.addChild(node);
                                }
                            } catch (SubtitleDecoderException e) {
                                Log.w("BitmovinTtmlDecoder", "Suppressing parser error", e);
                                // Treat the node (and by extension, all of its children) as unsupported.
                                nestedPrivateInvalidContentDepth++;
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        parent.addChild(TtmlNode.buildTextNode(xmlParser.getText()));
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if(xmlParser.getName().equals("tt")) {
                            // The subtitle is built before the pop, while the tt node is still
                            // last on the stack; a document that never closes tt yields null.
                            ttmlSubtitle = new ImageTtmlSubtitle(nodeStack.getLast(), globalStyles, regionMap, imageMap);
                        }
                        nodeStack.removeLast();
                    }
                } else {
                    // Nested tags inside skipped content are counted as well, so the depth returns
                    // to 0 only at the skipped element's own end tag.
                    if (eventType == XmlPullParser.START_TAG) {
                        nestedPrivateInvalidContentDepth++;
                    } else if (eventType == XmlPullParser.END_TAG) {
                        nestedPrivateInvalidContentDepth--;
                    }
                }
                xmlParser.next();
                eventType = xmlParser.getEventType();
            }

            return ttmlSubtitle;
        } catch (XmlPullParserException xppe) {
            throw new SubtitleDecoderException("Unable to decode source", xppe);
        } catch (IOException e) {
            // We are reading from a byte array so we should never get an IOException.
            throw new IllegalStateException("Unexpected error when reading input.", e);
        }
    }

    /**
     * Reads the children of head until head closes. A style inherits, in listed order, from the
     * ids in its style attribute, and those parents are looked up in the map as built so far, so
     * only styles declared earlier are found. Only styles with an id are kept, regions that parse
     * are stored by id, and metadata blocks add images. A repeated id replaces the earlier entry.
     */
    private Map<String, TtmlStyle> parseHead(XmlPullParser xmlParser, Map<String, TtmlStyle> globalStyles,
                                             Map<String, TtmlRegion> globalRegions, CellResolution cellResolution,
                                             Map<String, TtmlImage> globalImages)
            throws IOException, XmlPullParserException {
        // next is called before the first check, so the head start tag itself is never matched as
        // a child.
        do {
            xmlParser.next();
            if (XmlPullParserUtil.isStartTag(xmlParser, "style")) {
                String parentStyleId = XmlPullParserUtil.getAttributeValue(xmlParser, "style");
                TtmlStyle style = parseStyleAttributes(xmlParser, new TtmlStyle());
                if (parentStyleId != null) {
                    for (String id : parseStyleIds(parentStyleId)) {
                        TtmlStyle parentStyle = globalStyles.get(id);
                        style.chain(parentStyle);
                    }
                }
                if (style.getId() != null) {
                    globalStyles.put(style.getId(), style);
                }
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "region")) {
                TtmlRegion ttmlRegion = parseRegionAttributes(xmlParser, cellResolution);
                if (ttmlRegion != null) {
                    globalRegions.put(ttmlRegion.id, ttmlRegion);
                }
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "metadata")) {
                parseMetadata(xmlParser, globalImages);
            }

        } while (!XmlPullParserUtil.isEndTag(xmlParser, "head"));

        return globalStyles;
    }

    private boolean isStartTagNamed(XmlPullParser xmlParser, String tagName) throws XmlPullParserException {
        if (!XmlPullParserUtil.isStartTag(xmlParser)) {
            return false;
        }

        // For a prefixed name such as smpte:image, the parser must report prefix smpte and local
        // name image; an unprefixed name is compared by local name alone, whatever the prefix.
        String[] tagNameParts = tagName.split(":");
        if (tagNameParts.length > 1 && !tagNameParts[0].equals(xmlParser.getPrefix())) {
            return false;
        }

        String currentName = xmlParser.getName();

        return currentName.equals(tagNameParts[tagNameParts.length - 1]);
    }

    /**
     * Applies the same prefix and local-name rule as isStartTagNamed, but to end tags.
     */
    private boolean isEndTagNamed(XmlPullParser xmlParser, String tagName) throws XmlPullParserException {
        if (!XmlPullParserUtil.isEndTag(xmlParser)) {
            return false;
        }

        String[] tagNameParts = tagName.split(":");
        if (tagNameParts.length > 1 && !tagNameParts[0].equals(xmlParser.getPrefix())) {
            return false;
        }

        String currentName = xmlParser.getName();

        return currentName.equals(tagNameParts[tagNameParts.length - 1]);
    }

    /**
     * Collects every smpte:image inside metadata into the shared image map, keyed by id, and
     * passes over other children.
     */
    private void parseMetadata(XmlPullParser xmlParser, Map<String, TtmlImage> globalImageMap)
            throws IOException, XmlPullParserException {
        do {
            xmlParser.next();
            if (isStartTagNamed(xmlParser, "smpte:image")) {
                TtmlImage image = parseImage(xmlParser);
                if (image != null) {
                    globalImageMap.put(image.id, image);
                }
            }
        } while (!XmlPullParserUtil.isEndTag(xmlParser, "metadata"));
    }

    private TtmlImage parseImage(XmlPullParser xmlParser)
            throws XmlPullParserException, IOException {
        String imageId = XmlPullParserUtil.getAttributeValue(xmlParser, "id");
        String imageType = XmlPullParserUtil.getAttributeValue(xmlParser, "imagetype");
        String encoding = XmlPullParserUtil.getAttributeValue(xmlParser, "encoding");

        String data = null;

        // Every text event up to the image's closing tag overwrites data, so the last one is kept
        // as the payload.
        do {
            xmlParser.next();
            if(xmlParser.getEventType() == XmlPullParser.TEXT) {
                data = xmlParser.getText();
            }
        } while (!isEndTagNamed(xmlParser, "smpte:image"));

        // An image that lacks an id, a payload or an encoding is dropped; a missing imagetype is
        // allowed.
        if (imageId == null || data == null || encoding == null) {
            return null;
        }

        return new TtmlImage(imageId, imageType, encoding, data);
    }

    /**
     * Times are relative to the parent's begin. For a parent starting at 10,000,000 us, a child
     * with begin of 2 s and dur of 3 s gets a start of 12,000,000 us and an end of 15,000,000 us.
     */
    @Override
    protected TtmlNode parseNode(XmlPullParser parser, TtmlNode parent, Map<String, TtmlRegion> regionMap,
                                 FrameAndTickRate frameAndTickRate) throws SubtitleDecoderException {
        int attributeCount = parser.getAttributeCount();
        TtmlStyle style = parseStyleAttributes(parser, null);
        String regionId = TtmlNode.ANONYMOUS_REGION_ID;
        String[] styleIds = null;
        String backgroundImageId = null;
        long startTime = C.TIME_UNSET;
        long endTime = C.TIME_UNSET;
        long duration = C.TIME_UNSET;

        for (int i = 0; i < attributeCount; i++) {
            String attr = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (attr) {
                case "begin":
                    startTime = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "end":
                    endTime = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "dur":
                    duration = parseTimeExpression(value, frameAndTickRate);
                    break;
                case "style":
                    // IDREFS: space separated list of style Ids
                    String[] ids = parseStyleIds(value);
                    if (ids.length > 0) {
                        styleIds = ids;
                    }
                    break;
                case "region":
                    // An unknown region id is ignored, and the node keeps the anonymous region.
                    if (regionMap.containsKey(value)) {
                        regionId = value;
                    }
                    break;
                case "backgroundImage":
                    // Only a fragment reference is accepted: #img1 yields the image id img1, and
                    // any other form leaves the node without an image.
                    if(value.startsWith("#")) {
                        backgroundImageId = value.substring(1);
                    }
                    break;
            }
        }
        if (parent != null && parent.startTimeUs != C.TIME_UNSET) {
            if (startTime != C.TIME_UNSET) {
                startTime += parent.startTimeUs;
            }
            if (endTime != C.TIME_UNSET) {
                endTime += parent.startTimeUs;
            }
        }
        // An explicit end wins; otherwise the end is begin plus dur; otherwise it is the parent's
        // end, which may itself be unset.
        if (endTime == C.TIME_UNSET) {
            if (duration != C.TIME_UNSET) {
                endTime = startTime + duration;
            } else if (parent != null && parent.endTimeUs != C.TIME_UNSET) {
                endTime = parent.endTimeUs;
            }
        }
        return ImageTtmlNode.create(parser.getName(), startTime, endTime, style, styleIds, regionId, backgroundImageId);
    }
}
