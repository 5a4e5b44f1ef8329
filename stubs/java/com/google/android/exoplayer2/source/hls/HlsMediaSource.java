// Stand-in for ExoPlayer 2.8: an HLS source. In this plain engine it loads the playlist (and, for a
// master playlist, its first variant's media playlist), reports them as an HlsManifest with a
// one-period timeline and offers the variants, audios and subtitles as track groups.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HlsMediaSource extends ManifestMediaSource<HlsManifest> {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }

    private final Uri playlistUri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected HlsManifest loadManifest() throws IOException {
        HlsPlaylist playlist = load(playlistUri);
        // Stays null when the URI names a media playlist, whereas ExoPlayer's HLS playlist tracker
        // wraps such a playlist in a single-variant master playlist, so its HlsManifest always has
        // one.
        HlsMasterPlaylist masterPlaylist = null;
        if (playlist instanceof HlsMasterPlaylist) {
            masterPlaylist = (HlsMasterPlaylist) playlist;
            if (masterPlaylist.variants.isEmpty()) {
                throw new ParserException("No variant in " + playlistUri);
            }
            playlist = load(Uri.parse(masterPlaylist.variants.get(0).url));
        }
        if (!(playlist instanceof HlsMediaPlaylist)) {
            throw new ParserException("Not a media playlist: " + playlist.baseUri);
        }
        return new HlsManifest(masterPlaylist, (HlsMediaPlaylist) playlist);
    }

    @Override
    protected Timeline createTimeline(HlsManifest loaded) {
        boolean dynamic = !loaded.mediaPlaylist.hasEndTag;
        return new SinglePeriodTimeline(loaded.mediaPlaylist.durationUs, !dynamic, dynamic);
    }

    private HlsPlaylist load(Uri uri) throws IOException {
        return ParsingLoadable.load(dataSourceFactory.createDataSource(), new HlsPlaylistParser(), uri);
    }

    /** A media playlist alone offers no groups. */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        HlsMasterPlaylist masterPlaylist = manifest.masterPlaylist;
        List<TrackGroup> groups = new ArrayList<>();
        if (masterPlaylist != null) {
            for (List<HlsMasterPlaylist.HlsUrl> urls : Arrays.asList(masterPlaylist.variants, masterPlaylist.audios,
                    masterPlaylist.subtitles)) {
                if (!urls.isEmpty()) {
                    Format[] formats = new Format[urls.size()];
                    for (int i = 0; i < formats.length; i++) {
                        formats[i] = urls.get(i).format;
                    }
                    groups.add(new TrackGroup(formats));
                }
            }
        }
        TrackGroupArray trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        // This period only reports track groups and loads no media, unlike ExoPlayer's
        // HlsMediaPeriod, and this createPeriod takes no Allocator, which ExoPlayer's does.
        return () -> trackGroups;
    }
}
