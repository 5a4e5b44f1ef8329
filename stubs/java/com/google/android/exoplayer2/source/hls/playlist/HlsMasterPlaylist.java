// Stand-in for ExoPlayer 2.8: an HLS master playlist: the variants and the audio and subtitle renditions.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    /** A media playlist and the format of what it carries. */
    public static final class HlsUrl {

        /** Absolute. */
        public final String url;
        public final Format format;

        public HlsUrl(String url, Format format) {
            this.url = url;
            this.format = format;
        }
    }

    public final List<HlsUrl> variants;
    public final List<HlsUrl> audios;
    public final List<HlsUrl> subtitles;

    public HlsMasterPlaylist(String baseUri, List<HlsUrl> variants, List<HlsUrl> audios, List<HlsUrl> subtitles) {
        super(baseUri);
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }

    /** Keeps the keyed renditions only. */
    @Override
    public HlsMasterPlaylist copy(List<RenditionKey> renditionKeys) {
        return new HlsMasterPlaylist(baseUri, copyRenditions(variants, RenditionKey.TYPE_VARIANT, renditionKeys),
                copyRenditions(audios, RenditionKey.TYPE_AUDIO, renditionKeys),
                copyRenditions(subtitles, RenditionKey.TYPE_SUBTITLE, renditionKeys));
    }

    private static List<HlsUrl> copyRenditions(List<HlsUrl> renditions, int type, List<RenditionKey> renditionKeys) {
        List<HlsUrl> copy = new ArrayList<>();
        for (int i = 0; i < renditions.size(); i++) {
            if (renditionKeys.contains(new RenditionKey(type, i))) {
                copy.add(renditions.get(i));
            }
        }
        return copy;
    }
}
