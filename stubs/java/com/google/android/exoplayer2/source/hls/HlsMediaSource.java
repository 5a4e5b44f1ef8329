// Stand-in for ExoPlayer 2.8: an HLS source. In this plain engine it loads the playlist (and, for a
// master playlist, its first variant's media playlist), reports them as an HlsManifest with a
// one-period timeline and offers the variants, audios and subtitles as track groups.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.BaseMediaSource;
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

public final class HlsMediaSource extends BaseMediaSource {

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
    @Nullable private volatile HlsManifest manifest;
    @Nullable private volatile IOException playlistError;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected void prepareSourceInternal() {
        new Thread("HlsMediaSource") {
            @Override
            public void run() {
                try {
                    HlsPlaylist playlist = load(playlistUri);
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
                    HlsMediaPlaylist mediaPlaylist = (HlsMediaPlaylist) playlist;
                    manifest = new HlsManifest(masterPlaylist, mediaPlaylist);
                    boolean dynamic = !mediaPlaylist.hasEndTag;
                    refreshSourceInfo(new SinglePeriodTimeline(mediaPlaylist.durationUs, !dynamic, dynamic), manifest);
                } catch (IOException e) {
                    playlistError = e;
                }
            }
        }.start();
    }

    private HlsPlaylist load(Uri uri) throws IOException {
        return ParsingLoadable.load(dataSourceFactory.createDataSource(), new HlsPlaylistParser(), uri);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (playlistError != null) {
            throw playlistError;
        }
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
        return () -> trackGroups;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected void releaseSourceInternal() {
        manifest = null;
        playlistError = null;
    }
}
