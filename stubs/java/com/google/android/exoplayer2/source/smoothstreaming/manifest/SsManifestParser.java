// Stand-in for ExoPlayer 2.8: parses a SmoothStreaming manifest: duration, live flag, stream elements
// with their quality levels (formats) and chunk times.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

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
import java.util.ArrayList;
import java.util.List;

public class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {

    private static final long DEFAULT_TIMESCALE = 10000000;

    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            // Read to the end first, so that a cache on the way keeps the whole manifest.
            xpp.setInput(new ByteArrayInputStream(Util.toByteArray(inputStream)), null);
            int eventType;
            do {
                eventType = xpp.next();
            } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
            if (eventType != XmlPullParser.START_TAG || !"SmoothStreamingMedia".equals(xpp.getName())) {
                throw new ParserException("Not a SmoothStreaming manifest: " + uri);
            }
            long timescale = longAttribute(xpp, "TimeScale", DEFAULT_TIMESCALE);
            long duration = longAttribute(xpp, "Duration", 0);
            boolean isLive = "TRUE".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive"));
            List<SsManifest.StreamElement> streamElements = new ArrayList<>();
            // Only StreamIndex elements are read. The library also reads the Protection header and
            // DVRWindowLength, which this stub ignores.
            do {
                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG && "StreamIndex".equals(xpp.getName())) {
                    streamElements.add(parseStreamElement(xpp, uri.toString(), timescale));
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
            return new SsManifest(isLive, duration == 0 ? C.TIME_UNSET : duration * 1000000 / timescale,
                    streamElements.toArray(new SsManifest.StreamElement[0]));
        } catch (XmlPullParserException | RuntimeException e) {
            throw new ParserException(e);
        }
    }

    private static SsManifest.StreamElement parseStreamElement(XmlPullParser xpp, String baseUri, long timescale)
            throws XmlPullParserException, IOException {
        String typeName = xpp.getAttributeValue(null, "Type");
        int type = "video".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_VIDEO
                : "audio".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_AUDIO
                : "text".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
        String chunkTemplate = xpp.getAttributeValue(null, "Url");
        String language = xpp.getAttributeValue(null, "Language");
        List<Format> formats = new ArrayList<>();
        List<Long> startTimes = new ArrayList<>();
        long nextStartTime = 0;
        while (xpp.next() != XmlPullParser.END_TAG || !"StreamIndex".equals(xpp.getName())) {
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new ParserException("Unexpected end of the manifest inside StreamIndex");
            } else if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("QualityLevel".equals(xpp.getName())) {
                formats.add(parseFormat(xpp, type, Integer.toString(formats.size()), language));
            } else if ("c".equals(xpp.getName())) {
                // r is how many chunks of duration d start here.
                long startTime = longAttribute(xpp, "t", nextStartTime);
                long duration = longAttribute(xpp, "d", 0);
                long count = longAttribute(xpp, "r", 1);
                for (long i = 0; i < count; i++) {
                    startTimes.add(startTime + i * duration);
                }
                nextStartTime = startTime + count * duration;
            }
        }
        long[] chunkStartTimes = new long[startTimes.size()];
        for (int i = 0; i < chunkStartTimes.length; i++) {
            chunkStartTimes[i] = startTimes.get(i);
        }
        return new SsManifest.StreamElement(baseUri, chunkTemplate, formats.toArray(new Format[0]), chunkStartTimes);
    }

    private static Format parseFormat(XmlPullParser xpp, int type, String id, @Nullable String language) {
        String containerMimeType = type == C.TRACK_TYPE_VIDEO ? MimeTypes.VIDEO_MP4
                : type == C.TRACK_TYPE_AUDIO ? MimeTypes.AUDIO_MP4 : MimeTypes.APPLICATION_MP4;
        String width = xpp.getAttributeValue(null, "MaxWidth");
        String height = xpp.getAttributeValue(null, "MaxHeight");
        return new Format(id, containerMimeType, fourCcToMimeType(xpp.getAttributeValue(null, "FourCC")), null,
                (int) longAttribute(xpp, "Bitrate", Format.NO_VALUE),
                width != null ? Integer.parseInt(width) : (int) longAttribute(xpp, "Width", Format.NO_VALUE),
                height != null ? Integer.parseInt(height) : (int) longAttribute(xpp, "Height", Format.NO_VALUE),
                Format.NO_VALUE, (int) longAttribute(xpp, "Channels", Format.NO_VALUE),
                (int) longAttribute(xpp, "SamplingRate", Format.NO_VALUE), language);
    }

    @Nullable
    private static String fourCcToMimeType(@Nullable String fourCc) {
        if (fourCc == null) {
            return null;
        }
        // The DTS FourCCs (DTSC, DTSH, DTSL, DTSE) give null here. The library maps them to the
        // DTS, DTS-HD and DTS Express MIME types.
        switch (fourCc.toUpperCase()) {
            case "H264":
            case "X264":
            case "AVC1":
            case "DAVC":
                return MimeTypes.VIDEO_H264;
            case "AAC":
            case "AACL":
            case "AACH":
            case "AACP":
                return MimeTypes.AUDIO_AAC;
            case "TTML":
            case "DFXP":
                return MimeTypes.APPLICATION_TTML;
            case "AC-3":
            case "DAC3":
                return "audio/ac3";
            case "EC-3":
            case "DEC3":
                return "audio/eac3";
            default:
                return null;
        }
    }

    private static long longAttribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Long.parseLong(value) : defaultValue;
    }
}
