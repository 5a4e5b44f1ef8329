// Stand-in for ExoPlayer 2.8: parses an HLS playlist: a master playlist's variants (EXT-X-STREAM-INF)
// and audio and subtitle renditions (EXT-X-MEDIA), or a media playlist's segments, with byte ranges,
// EXT-X-MAP, AES-128 keys, EXT-X-PLAYLIST-TYPE and EXT-X-ENDLIST. URIs are made absolute.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {

    private static final String CONTAINER_MIME_TYPE = "application/x-mpegURL";
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(?:\"([^\"]*)\"|([^,]*))");

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new ParserException("Not an HLS playlist: " + uri);
        }
        try {
            for (String tag : lines) {
                if (tag.startsWith("#EXT-X-STREAM-INF:") || tag.startsWith("#EXT-X-MEDIA:")) {
                    return parseMasterPlaylist(lines, uri.toString());
                }
            }
            return parseMediaPlaylist(lines, uri.toString());
        } catch (RuntimeException e) {
            throw new ParserException(e);
        }
    }

    private static HlsMasterPlaylist parseMasterPlaylist(List<String> lines, String baseUri) {
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<Map<String, String>> renditions = new ArrayList<>();
        Map<String, String> audioCodecByGroup = new HashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-MEDIA:")) {
                renditions.add(parseAttributes(line));
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = parseAttributes(line);
                String codecs = attributes.get("CODECS");
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null) {
                    String[] size = resolution.split("x");
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                }
                String frameRate = attributes.get("FRAME-RATE");
                if (attributes.containsKey("AUDIO")) {
                    audioCodecByGroup.put(attributes.get("AUDIO"), getCodecOfType(codecs, MimeTypes.BASE_TYPE_AUDIO));
                }
                String videoCodec = getCodecOfType(codecs, MimeTypes.BASE_TYPE_VIDEO);
                String sampleCodec = videoCodec != null ? videoCodec : getCodecOfType(codecs, MimeTypes.BASE_TYPE_AUDIO);
                Format format = new Format(Integer.toString(variants.size()), CONTAINER_MIME_TYPE,
                        getMediaMimeType(sampleCodec), codecs, Integer.parseInt(attributes.get("BANDWIDTH")), width,
                        height, frameRate != null ? Float.parseFloat(frameRate) : Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, null);
                // The URI is the next line that is not a tag.
                do {
                    i++;
                } while (lines.get(i).startsWith("#"));
                variants.add(new HlsMasterPlaylist.HlsUrl(resolve(baseUri, lines.get(i)), format));
            }
        }
        List<HlsMasterPlaylist.HlsUrl> audios = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        for (Map<String, String> attributes : renditions) {
            String uri = attributes.get("URI");
            // The library keeps such an AUDIO entry as the master playlist's muxed audio format
            // and turns CLOSED-CAPTIONS entries into muxed caption formats. This stub drops both.
            if (uri == null) {
                // Carried inside the variants: not a rendition of its own.
                continue;
            }
            String type = attributes.get("TYPE");
            String name = attributes.get("NAME");
            String language = attributes.get("LANGUAGE");
            if ("AUDIO".equals(type)) {
                String codec = audioCodecByGroup.get(attributes.get("GROUP-ID"));
                String channels = attributes.get("CHANNELS");
                audios.add(new HlsMasterPlaylist.HlsUrl(resolve(baseUri, uri), new Format(name, CONTAINER_MIME_TYPE,
                        getMediaMimeType(codec), codec, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, channels != null ? Integer.parseInt(channels.split("/")[0]) : Format.NO_VALUE,
                        Format.NO_VALUE, language)));
            } else if ("SUBTITLES".equals(type)) {
                subtitles.add(new HlsMasterPlaylist.HlsUrl(resolve(baseUri, uri), new Format(name, CONTAINER_MIME_TYPE,
                        MimeTypes.TEXT_VTT, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, language)));
            }
        }
        return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }

    /**
     * Only the tags handled below are read. The library also reads EXT-X-TARGETDURATION,
     * EXT-X-MEDIA-SEQUENCE, EXT-X-VERSION, EXT-X-DISCONTINUITY and EXT-X-PROGRAM-DATE-TIME into
     * the media playlist, while this stub skips them like any unknown tag.
     */
    private static HlsMediaPlaylist parseMediaPlaylist(List<String> lines, String baseUri) {
        int playlistType = HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
        boolean hasEndTag = false;
        HlsMediaPlaylist.Segment initializationSegment = null;
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        long durationUs = 0;
        String keyUri = null;
        long offset = 0;
        long length = C.LENGTH_UNSET;
        for (String line : lines) {
            String value = line.substring(line.indexOf(':') + 1);
            if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                playlistType = value.equals("VOD") ? HlsMediaPlaylist.PLAYLIST_TYPE_VOD
                        : value.equals("EVENT") ? HlsMediaPlaylist.PLAYLIST_TYPE_EVENT
                        : HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
            } else if (line.equals("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (line.startsWith("#EXTINF:")) {
                durationUs = (long) (Double.parseDouble(value.split(",")[0]) * 1000000);
            } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                String[] range = value.split("@");
                length = Long.parseLong(range[0]);
                offset = range.length > 1 ? Long.parseLong(range[1]) : offset;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                // Only AES-128 keys are plain resources to fetch.
                Map<String, String> attributes = parseAttributes(line);
                keyUri = "AES-128".equals(attributes.get("METHOD")) ? resolve(baseUri, attributes.get("URI")) : null;
            } else if (line.startsWith("#EXT-X-MAP:")) {
                Map<String, String> attributes = parseAttributes(line);
                String byterange = attributes.get("BYTERANGE");
                String[] range = byterange != null ? byterange.split("@") : null;
                initializationSegment = new HlsMediaPlaylist.Segment(resolve(baseUri, attributes.get("URI")), 0, keyUri,
                        range != null && range.length > 1 ? Long.parseLong(range[1]) : 0,
                        range != null ? Long.parseLong(range[0]) : C.LENGTH_UNSET);
            } else if (!line.startsWith("#")) {
                segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, line), durationUs, keyUri, offset, length));
                // A byte range without an offset goes on where the previous one ended.
                offset = length != C.LENGTH_UNSET ? offset + length : 0;
                length = C.LENGTH_UNSET;
                durationUs = 0;
            }
        }
        return new HlsMediaPlaylist(baseUri, playlistType, hasEndTag, initializationSegment, segments);
    }

    private static Map<String, String> parseAttributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return attributes;
    }

    /** The first codec of CODECS whose media is of the given base type ("video" or "audio"). */
    @Nullable
    private static String getCodecOfType(@Nullable String codecs, String baseType) {
        if (codecs != null) {
            for (String codec : codecs.split(",")) {
                String mimeType = getMediaMimeType(codec.trim());
                if (mimeType != null && mimeType.startsWith(baseType + "/")) {
                    return codec.trim();
                }
            }
        }
        return null;
    }

    /**
     * Only the H.264, H.265, AAC, AC-3 and E-AC-3 prefixes are known here, so another codec such
     * as vp09 gives null. The library's MimeTypes.getMediaMimeType maps those as well.
     */
    @Nullable
    private static String getMediaMimeType(@Nullable String codec) {
        if (codec == null) {
            return null;
        } else if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return MimeTypes.VIDEO_H264;
        } else if (codec.startsWith("hvc1") || codec.startsWith("hev1")) {
            return "video/hevc";
        } else if (codec.startsWith("mp4a")) {
            return MimeTypes.AUDIO_AAC;
        } else if (codec.startsWith("ac-3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3")) {
            return "audio/eac3";
        }
        return null;
    }

    private static String resolve(String baseUri, String reference) {
        return URI.create(baseUri).resolve(reference).toString();
    }
}
