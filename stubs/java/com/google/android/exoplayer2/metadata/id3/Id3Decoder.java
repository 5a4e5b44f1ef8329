// Stand-in for ExoPlayer 2.8: decodes an ID3v2 (2.3/2.4) tag into its text information (T***) and
// URL link (W***) frames; other frames are skipped.
package com.google.android.exoplayer2.metadata.id3;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class Id3Decoder {

    private static final String[] CHARSETS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

    /** Returns the tag's frames, or null when the data holds no ID3v2 tag. */
    @Nullable
    public Metadata decode(byte[] data, int size) {
        if (size < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return null;
        }
        // The flags byte is ignored, so unlike ExoPlayer this stub neither skips an extended
        // header nor undoes unsynchronisation, and it reads tags of any major version with
        // four-character frame ids.
        int majorVersion = data[3];
        int end = Math.min(size, 10 + syncSafe(data, 6));
        List<Id3Frame> frames = new ArrayList<>();
        int position = 10;
        while (position + 10 <= end && data[position] != 0) {
            String id = new String(data, position, 4, Charset.forName("ISO-8859-1"));
            int frameSize = majorVersion >= 4 ? syncSafe(data, position + 4) : readInt(data, position + 4);
            int start = position + 10;
            position = start + frameSize;
            if (frameSize <= 0 || position > end) {
                break;
            }
            Id3Frame frame = decodeFrame(id, data, start, position);
            if (frame != null) {
                frames.add(frame);
            }
        }
        return new Metadata(frames);
    }

    @Nullable
    private static Id3Frame decodeFrame(String id, byte[] data, int start, int end) {
        if (id.charAt(0) == 'T') {
            int encoding = data[start];
            String[] parts = "TXXX".equals(id) ? split(data, start + 1, end, encoding) : new String[]{null,
                    decode(data, start + 1, end, encoding)};
            return new TextInformationFrame(id, parts[0], parts[1]);
        } else if ("WXXX".equals(id)) {
            String[] parts = split(data, start + 1, end, data[start]);
            return new UrlLinkFrame(id, parts[0], parts[1]);
        } else if (id.charAt(0) == 'W') {
            return new UrlLinkFrame(id, null, decode(data, start, end, 0));
        }
        // Frames other than T and W frames are dropped here, while ExoPlayer decodes comments,
        // pictures, private, chapter and other frames and keeps unknown ones as binary frames.
        return null;
    }

    /** A description, terminated by the encoding's zero, then the value. */
    private static String[] split(byte[] data, int start, int end, int encoding) {
        int step = encoding == 1 || encoding == 2 ? 2 : 1;
        int terminator = start;
        while (terminator + step <= end && (data[terminator] != 0 || data[terminator + step - 1] != 0)) {
            terminator += step;
        }
        return new String[]{decode(data, start, terminator, encoding), decode(data, terminator + step, end, encoding)};
    }

    private static String decode(byte[] data, int start, int end, int encoding) {
        String text = end > start ? new String(data, start, end - start, Charset.forName(CHARSETS[encoding & 3])) : "";
        int zero = text.indexOf('\0');
        return zero >= 0 ? text.substring(0, zero) : text;
    }

    private static int syncSafe(byte[] data, int offset) {
        return (data[offset] & 0x7F) << 21 | (data[offset + 1] & 0x7F) << 14 | (data[offset + 2] & 0x7F) << 7
                | (data[offset + 3] & 0x7F);
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }
}
