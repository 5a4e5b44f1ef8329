// Stand-in for ExoPlayer 2.8: parses a DASH manifest (MPD): periods, adaptation sets, representations
// with their formats, and SegmentBase/SegmentList/SegmentTemplate (inherited from the levels above).
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {

    /** The attributes a representation takes from its adaptation set unless it has its own. */
    private static final class TrackAttributes {

        String mimeType;
        String codecs;
        String language;
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        float frameRate = Format.NO_VALUE;
        int sampleRate = Format.NO_VALUE;
        int channelCount = Format.NO_VALUE;

        TrackAttributes inherit(XmlPullParser xpp) {
            TrackAttributes attributes = new TrackAttributes();
            attributes.mimeType = attribute(xpp, "mimeType", mimeType);
            attributes.codecs = attribute(xpp, "codecs", codecs);
            attributes.language = attribute(xpp, "lang", language);
            attributes.width = intAttribute(xpp, "width", width);
            attributes.height = intAttribute(xpp, "height", height);
            attributes.sampleRate = intAttribute(xpp, "audioSamplingRate", sampleRate);
            attributes.channelCount = channelCount;
            String frameRateValue = xpp.getAttributeValue(null, "frameRate");
            if (frameRateValue == null) {
                attributes.frameRate = frameRate;
            } else {
                String[] parts = frameRateValue.split("/");
                attributes.frameRate = parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1])
                        : Float.parseFloat(parts[0]);
            }
            return attributes;
        }
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            // Read to the end first, so that a cache on the way keeps the whole manifest.
            xpp.setInput(new ByteArrayInputStream(Util.toByteArray(inputStream)), null);
            int eventType;
            do {
                eventType = xpp.next();
            } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
            if (eventType != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("Not a DASH manifest: " + uri);
            }
            return parseMpd(xpp, uri.toString());
        } catch (XmlPullParserException | RuntimeException e) {
            throw new ParserException(e);
        }
    }

    private DashManifest parseMpd(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long durationMs = durationAttribute(xpp, "mediaPresentationDuration");
        List<Period> parsed = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                // ExoPlayer takes only the first BaseURL at each level, while here every BaseURL
                // is resolved against the one before it.
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isStartTag(xpp, "Period")) {
                parsed.add(parsePeriod(xpp, baseUrl));
            }
        } while (!isEndTag(xpp, "MPD"));
        // Fill in the starts and durations the periods leave out.
        List<Period> periods = new ArrayList<>();
        // In ExoPlayer a dynamic manifest's periods start unknown, a period whose start stays
        // unknown is dropped, and a static manifest then fails; here the first period starts at 0
        // and such a period is kept with C.TIME_UNSET.
        long nextStartMs = 0;
        for (int i = 0; i < parsed.size(); i++) {
            Period period = parsed.get(i);
            long startMs = period.startMs != C.TIME_UNSET ? period.startMs : nextStartMs;
            long periodDurationMs = period.durationMs;
            if (periodDurationMs == C.TIME_UNSET) {
                long endMs = i + 1 < parsed.size() ? parsed.get(i + 1).startMs : durationMs;
                periodDurationMs = endMs == C.TIME_UNSET || startMs == C.TIME_UNSET ? C.TIME_UNSET : endMs - startMs;
            }
            periods.add(new Period(startMs, periodDurationMs, period.adaptationSets));
            nextStartMs = startMs == C.TIME_UNSET || periodDurationMs == C.TIME_UNSET ? C.TIME_UNSET
                    : startMs + periodDurationMs;
        }
        return new DashManifest(durationMs, dynamic, periods);
    }

    private Period parsePeriod(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        long startMs = durationAttribute(xpp, "start");
        long durationMs = durationAttribute(xpp, "duration");
        SegmentBase segmentBase = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isSegmentTag(xpp)) {
                segmentBase = parseSegmentBase(xpp, segmentBase);
            } else if (isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl, segmentBase));
            }
        } while (!isEndTag(xpp, "Period"));
        return new Period(startMs, durationMs, adaptationSets);
    }

    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, @Nullable SegmentBase segmentBase)
            throws XmlPullParserException, IOException {
        TrackAttributes attributes = new TrackAttributes().inherit(xpp);
        List<Representation> representations = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isStartTag(xpp, "AudioChannelConfiguration")) {
                // ExoPlayer reads the channel count according to the element's schemeIdUri and
                // leaves it unset for unknown schemes; here the value is parsed as an integer
                // whatever the scheme.
                attributes.channelCount = intAttribute(xpp, "value", Format.NO_VALUE);
            } else if (isSegmentTag(xpp)) {
                segmentBase = parseSegmentBase(xpp, segmentBase);
            } else if (isStartTag(xpp, "Representation")) {
                representations.add(parseRepresentation(xpp, baseUrl, attributes, segmentBase));
            }
        } while (!isEndTag(xpp, "AdaptationSet"));
        return new AdaptationSet(representations);
    }

    private Representation parseRepresentation(XmlPullParser xpp, String baseUrl, TrackAttributes adaptationSet,
                                                 @Nullable SegmentBase segmentBase)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bandwidth = intAttribute(xpp, "bandwidth", Format.NO_VALUE);
        TrackAttributes attributes = adaptationSet.inherit(xpp);
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = parseBaseUrl(xpp, baseUrl);
            } else if (isStartTag(xpp, "AudioChannelConfiguration")) {
                attributes.channelCount = intAttribute(xpp, "value", Format.NO_VALUE);
            } else if (isSegmentTag(xpp)) {
                segmentBase = parseSegmentBase(xpp, segmentBase);
            }
        } while (!isEndTag(xpp, "Representation"));
        Format format = new Format(id, attributes.mimeType, getSampleMimeType(attributes.mimeType, attributes.codecs),
                attributes.codecs, bandwidth, attributes.width, attributes.height, attributes.frameRate,
                attributes.channelCount, attributes.sampleRate, attributes.language);
        return new Representation(format, baseUrl,
                segmentBase != null ? segmentBase : new SegmentBase.SingleSegmentBase());
    }

    /** Parses SegmentBase, SegmentList or SegmentTemplate; what it leaves out comes from parent of the same kind. */
    private SegmentBase parseSegmentBase(XmlPullParser xpp, @Nullable SegmentBase parent)
            throws XmlPullParserException, IOException {
        String tag = xpp.getName();
        if (tag.equals("SegmentTemplate")) {
            SegmentBase.SegmentTemplate inherited = parent instanceof SegmentBase.SegmentTemplate
                    ? (SegmentBase.SegmentTemplate) parent : null;
            String initialization = attribute(xpp, "initialization",
                    inherited != null ? inherited.initializationTemplate : null);
            String media = attribute(xpp, "media", inherited != null ? inherited.mediaTemplate : null);
            long timescale = longAttribute(xpp, "timescale", inherited != null ? inherited.timescale : 1);
            long startNumber = longAttribute(xpp, "startNumber", inherited != null ? inherited.startNumber : 1);
            long duration = longAttribute(xpp, "duration", inherited != null ? inherited.duration : C.TIME_UNSET);
            // Unlike ExoPlayer, this does not read presentationTimeOffset or an Initialization
            // child of the template.
            List<long[]> timeline = inherited != null ? inherited.timeline : null;
            do {
                xpp.next();
                if (isStartTag(xpp, "SegmentTimeline")) {
                    timeline = new ArrayList<>();
                } else if (isStartTag(xpp, "S")) {
                    timeline.add(new long[] {longAttribute(xpp, "t", C.TIME_UNSET), longAttribute(xpp, "d", 0),
                            longAttribute(xpp, "r", 0)});
                }
            } while (!isEndTag(xpp, tag));
            return new SegmentBase.SegmentTemplate(initialization, media, timescale, startNumber, duration, timeline);
        } else if (tag.equals("SegmentList")) {
            SegmentBase.SegmentList inherited = parent instanceof SegmentBase.SegmentList
                    ? (SegmentBase.SegmentList) parent : null;
            // ExoPlayer also reads a list's timescale, duration, startNumber, offset and
            // SegmentTimeline; here only the initialization and the segment URLs are kept.
            RangedUri initialization = inherited != null ? inherited.initialization : null;
            List<RangedUri> mediaSegments = new ArrayList<>();
            do {
                xpp.next();
                if (isStartTag(xpp, "Initialization")) {
                    initialization = parseRangedUrl(xpp, "sourceURL", "range");
                } else if (isStartTag(xpp, "SegmentURL")) {
                    mediaSegments.add(parseRangedUrl(xpp, "media", "mediaRange"));
                }
            } while (!isEndTag(xpp, tag));
            if (mediaSegments.isEmpty() && inherited != null) {
                mediaSegments = inherited.mediaSegments;
            }
            return new SegmentBase.SegmentList(initialization, mediaSegments);
        }
        // A SegmentBase element is skipped whole, so its initialization, index range, timescale
        // and offset are lost, where ExoPlayer reads them into its single-segment base.
        do {
            xpp.next();
        } while (!isEndTag(xpp, tag));
        return new SegmentBase.SingleSegmentBase();
    }

    private static RangedUri parseRangedUrl(XmlPullParser xpp, String urlAttribute, String rangeAttribute) {
        String url = attribute(xpp, urlAttribute, "");
        String range = xpp.getAttributeValue(null, rangeAttribute);
        if (range == null) {
            return new RangedUri(url, 0, C.LENGTH_UNSET);
        }
        String[] bounds = range.split("-");
        long start = Long.parseLong(bounds[0]);
        return new RangedUri(url, start, bounds.length == 2 ? Long.parseLong(bounds[1]) - start + 1 : C.LENGTH_UNSET);
    }

    private static String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl)
            throws XmlPullParserException, IOException {
        return URI.create(parentBaseUrl).resolve(xpp.nextText().trim()).toString();
    }

    /** The sample type: a raw text container is its own, else the one of the first codec, else the container's. */
    @Nullable
    private static String getSampleMimeType(@Nullable String containerMimeType, @Nullable String codecs) {
        if (containerMimeType == null || containerMimeType.startsWith(MimeTypes.BASE_TYPE_TEXT)
                || MimeTypes.APPLICATION_TTML.equals(containerMimeType) || codecs == null) {
            return containerMimeType;
        }
        // ExoPlayer looks through all the codecs for one of the container's kind, audio or video;
        // here only the first one is used.
        String codec = codecs.split(",")[0].trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return MimeTypes.VIDEO_H264;
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return "video/hevc";
        } else if (codec.startsWith("vp09") || codec.startsWith("vp9")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("mp4a")) {
            return MimeTypes.AUDIO_AAC;
        } else if (codec.startsWith("ac-3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3")) {
            return "audio/eac3";
        } else if (codec.startsWith("opus")) {
            return "audio/opus";
        } else if (codec.startsWith("stpp")) {
            return MimeTypes.APPLICATION_TTML;
        } else if (codec.startsWith("wvtt")) {
            // ExoPlayer maps wvtt in an MP4 container to its MP4-embedded WebVTT type, not to
            // text/vtt.
            return MimeTypes.TEXT_VTT;
        }
        // ExoPlayer gives null where it cannot tell the sample type, while here the container type
        // is returned instead.
        return containerMimeType;
    }

    private static boolean isSegmentTag(XmlPullParser xpp) throws XmlPullParserException {
        return isStartTag(xpp, "SegmentBase") || isStartTag(xpp, "SegmentList") || isStartTag(xpp, "SegmentTemplate");
    }

    private static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    private static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of the manifest inside " + name);
        }
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    private static String attribute(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? value : defaultValue;
    }

    private static int intAttribute(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    private static long longAttribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    /** An xs:duration attribute in milliseconds, or C.TIME_UNSET. */
    private static long durationAttribute(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Util.parseXsDuration(value) : C.TIME_UNSET;
    }
}
