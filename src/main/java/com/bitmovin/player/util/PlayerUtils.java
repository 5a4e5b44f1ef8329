/*
 * Static helpers used across the player: a cached physical display size, running a task inline or
 * through a Handler depending on the thread, HTML escaping, URI path encoding, guessing a subtitle
 * MIME type from a URL, converting the player's Cue into an ExoPlayer Cue, unit conversion, and
 * track-selection overrides. createOfflineParser reads the downloaded track keys of an offline
 * source and wraps the default manifest parser in a FilteringManifestParser with those keys.
 * applySelectionOverride and validateOverride both treat a group index outside the track groups as
 * no override. The cached display size is the only shared state.
 */
package com.bitmovin.player.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.offline.OfflineUtil;
import com.bitmovin.player.offline.TrackType;
import com.bitmovin.player.offline.serialization.TrackStateEntry;
import com.bitmovin.player.offline.serialization.TrackStateStore;
import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PlayerUtils {
    /**
     * Set on the first call to getPhysicalDisplaySize and never reset, so the Context passed to
     * later calls is ignored and they return the first size.
     */
    private static Point cachedDisplaySize;

    public static Point getPhysicalDisplaySize(Context context) {
        if (cachedDisplaySize == null) {
            cachedDisplaySize = Util.getPhysicalDisplaySize(context);
        }
        return cachedDisplaySize;
    }

    /**
     * On the main thread r runs at once; on any other thread it is posted to handler, so handler
     * is only touched off the main thread. A null r does nothing.
     */
    public static void postOrRun(Handler handler, Runnable r) {
        if (r == null) return;

        if (isMainThread()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * On a thread without a Looper, myLooper returns null, so the result is false.
     */
    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Escapes the given string so it is safe to use within an HTML document.
     */
    public static String escapeHtml(String text) {
        // Null input gives null output, not an empty string.
        if (text == null) {
            return null;
        }

        StringBuilder out = new StringBuilder();

        char[] charArray = text.toCharArray();
        // Tracks whether the previous character was a literal space. In a run of spaces every
        // second one becomes &nbsp;, so HTML does not collapse them. For example, three spaces
        // give " &nbsp; ".
        boolean isSpaceChar = false;
        for (char c : charArray) {

            if (c == ' ') {
                if (isSpaceChar) {
                    out.append("&nbsp;");
                    isSpaceChar = false;
                    // continue skips the switch, so the second space of a pair is not also written
                    // as a literal space.
                    continue;
                }
                isSpaceChar = true;
            } else {
                isSpaceChar = false;
            }

            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                // A tab becomes three &nbsp; separated by plain spaces, which shows five blank
                // positions; it also resets the space flag because it is not ' '.
                case '\t':
                    out.append("&nbsp; &nbsp; &nbsp;");
                    break;
                // Only \n becomes <br>; \r is below 128, so the default branch copies it
                // unchanged.
                case '\n':
                    out.append("<br>");
                    break;

                default:
                    // Non-ASCII characters are written as numeric references of their UTF-16 unit.
                    // For example, 'é' becomes "&#233;". A surrogate pair yields two separate
                    // references.
                    if (c < 128) {
                        out.append(c);
                    } else {
                        // use a numeric character reference
                        out.append("&#").append((int)c).append(";");
                    }
            }
        }
        return out.toString();
    }

    /**
     * Uri.encode leaves '.' unescaped, so dots are replaced afterwards; for example "a b.mp4"
     * becomes "a%20b%2Emp4".
     */
    public static String encodeUriPath(String uriPath) {
        // dots are encoded as well
        return Uri.encode(uriPath).replace(".", "%2E");
    }

    public static String guessSubtitleMimeType(String url) {
        if (url == null) return null;

        // Each extension must end the URL or be followed directly by a query, and case is ignored.
        // For example, "subs.VTT?x=1" gives TEXT_VTT, but "subs.vtt#f" gives null. The patterns
        // are compiled on every call and tried in order, and .xml also maps to TTML.
        Pattern vtt = Pattern.compile("\\.vtt($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern ssa = Pattern.compile("\\.ssa($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern ttml = Pattern.compile("\\.(ttml|xml)($|\\?.*$)", Pattern.CASE_INSENSITIVE);

        if (vtt.matcher(url).find()) {
            return MimeTypes.TEXT_VTT;
        }
        if (ssa.matcher(url).find()) {
            return MimeTypes.TEXT_SSA;
        }
        if (ttml.matcher(url).find()) {
            return MimeTypes.APPLICATION_TTML;
        }
        return null;
    }

    /**
     * A null session counts as not connected.
     */
    public static boolean isCastConnected(CastSession castSession) {
        return castSession != null && castSession.isConnected();
    }

    /**
     * Two nulls are equal; otherwise value1's equals decides the result.
     */
    public static boolean equalsNullSafe(Object value1, Object value2) {
        return value1 == null ? value2 == null : value1.equals(value2);
    }

    /**
     * The constructor is chosen by whether an image is set. Note that the bitmap constructor takes
     * position and position anchor before line and line anchor, so the argument orders differ
     * between the two calls.
     */
    public static Cue toExoCue(com.bitmovin.player.config.track.Cue cue) {
        // Image cues are converted differently from text cues
        if (cue.getImage() == null) {
            return new Cue(
                    cue.getText(),
                    cue.getTextAlignment(),
                    cue.getLine(),
                    cue.getLineType().getValue(),
                    cue.getLineAnchor().getValue(),
                    cue.getFractionalPosition(),
                    cue.getPositionAnchor().getValue(),
                    cue.getSize(),
                    cue.isWindowColorSet(),
                    cue.getWindowColor());
        } else {
            return new Cue(
                    cue.getImage(),
                    cue.getFractionalPosition(),
                    cue.getPositionAnchor().getValue(),
                    cue.getLine(),
                    cue.getLineAnchor().getValue(),
                    cue.getSize(),
                    cue.getBitmapHeight());
        }

    }

    /**
     * The double divisor avoids integer division; 1_500_000 gives 1.5.
     */
    public static double microsToSeconds(long micros) {
        return micros / 1_000_000.0;
    }

    /**
     * 2500 gives 2.5.
     */
    public static double millisToSeconds(long millis) {
        return millis / 1000.0;
    }

    /**
     * Any exception gives the default, including a null, empty or "12a" string; for example ("42",
     * -1) gives 42 and ("", -1) gives -1.
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static <E extends FilterableManifest<E, K>, K> ParsingLoadable.Parser<E> createOfflineParser(SourceItem sourceItem,
                                                                                        ParsingLoadable.Parser<E> defaultParser,
                                                                                        Class<K> kClass)
            throws IOException {
        List<K> trackKeyList = new ArrayList<>();
        // The default parser is returned unchanged unless the source is an OfflineSourceItem that
        // is restricted to offline.
        if (!(sourceItem instanceof OfflineSourceItem)) {
            return defaultParser;
        }
        OfflineSourceItem offlineSourceItem = (OfflineSourceItem) sourceItem;
        if (!offlineSourceItem.isRestrictToOffline()) {
            return defaultParser;
        }
        // An IOException from reading the track state file propagates to the caller.
        TrackStateStore trackStateStore = new TrackStateStore(OfflineUtil.getTrackStateFile(offlineSourceItem));

        for (TrackStateEntry trackStateEntry : trackStateStore.read(TrackType.DOWNLOADED)) {
            Object selectionKey = trackStateEntry.getKey();
            // A single key that is not a kClass instance aborts the whole parse with
            // IllegalArgumentException, so the unchecked cast below only ever sees keys of the
            // right type.
            if (!kClass.isInstance(selectionKey)) {
                throw new IllegalArgumentException("The track file contains wrong typed TrackKeys");
            }
            trackKeyList.add((K) trackStateEntry.getKey());
        }
        return new FilteringManifestParser<>(defaultParser, trackKeyList);
    }

    public static DefaultTrackSelector.ParametersBuilder applySelectionOverride(
            final DefaultTrackSelector.ParametersBuilder parametersBuilder,
            final TrackGroupArray trackGroups,
            final int rendererIndex,
            final DefaultTrackSelector.SelectionOverride override) {

        // A group index outside 0..length-1 clears any override for this renderer instead of
        // setting it; for example, index 3 with three groups clears it.
        if (override.groupIndex < 0 || override.groupIndex >= trackGroups.length) {
            return parametersBuilder.clearSelectionOverride(rendererIndex, trackGroups);
        }
        return parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, override);
    }

    /**
     * Override with all tracks selected
     */
    @Nullable
    public static DefaultTrackSelector.SelectionOverride validateOverride(
            @Nullable final DefaultTrackSelector.SelectionOverride override,
            final TrackGroupArray trackGroups) {
        if (override == null) {
            return null;
        }

        // Uses the same range test as applySelectionOverride, but returns null instead of
        // clearing.
        if (override.groupIndex < 0 || override.groupIndex >= trackGroups.length) {
            return null;
        }


        int groupIndex = override.groupIndex;
        final TrackGroup trackGroup = trackGroups.get(groupIndex);
        final int trackLength = trackGroup.length;

        // The track indices of the incoming override are discarded, so a group of three tracks
        // gives the override (groupIndex, [0, 1, 2]).
        return new DefaultTrackSelector.SelectionOverride(groupIndex, identityIndices(trackLength));
    }

    /**
     * A length of 0 gives an empty array, and a negative length throws NegativeArraySizeException.
     */
    public static int[] identityIndices(final int length) {
        final int[] indices = new int[length];
        for (int i = 0; i < length; i++) {
            indices[i] = i;
        }
        return indices;
    }
}
