// Stand-in for ExoPlayer 2.8: loads an HLS playlist and offers its variants, audio and subtitle
// renditions as track groups (opened: not final, uri, renditionTypes and toRenditionKeys reachable
// from subclasses).
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HlsDownloadHelper extends DownloadHelper {

    protected final Uri uri;
    protected final DataSource.Factory manifestDataSourceFactory;
    @Nullable protected HlsPlaylist playlist;
    /** The RenditionKey type of each track group, once getTrackGroups has run. */
    @Nullable protected int[] renditionTypes;

    public HlsDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        playlist = ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), new HlsPlaylistParser(), uri);
    }

    /** A media playlist offers no groups; a master one the groups it has of variants, audios, subtitles. */
    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        Assertions.checkNotNull(playlist);
        if (!(playlist instanceof HlsMasterPlaylist)) {
            renditionTypes = new int[0];
            return TrackGroupArray.EMPTY;
        }
        HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) playlist;
        // Listed at the index of their RenditionKey type.
        List<List<HlsMasterPlaylist.HlsUrl>> renditions = Arrays.asList(masterPlaylist.variants,
                masterPlaylist.audios, masterPlaylist.subtitles);
        List<TrackGroup> groups = new ArrayList<>();
        int[] types = new int[renditions.size()];
        for (int type = 0; type < renditions.size(); type++) {
            List<HlsMasterPlaylist.HlsUrl> urls = renditions.get(type);
            if (!urls.isEmpty()) {
                Format[] formats = new Format[urls.size()];
                for (int i = 0; i < formats.length; i++) {
                    formats[i] = urls.get(i).format;
                }
                types[groups.size()] = type;
                groups.add(new TrackGroup(formats));
            }
        }
        renditionTypes = Arrays.copyOf(types, groups.size());
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    @Override
    public HlsDownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new HlsDownloadAction(uri, false, data, toRenditionKeys(trackKeys, Assertions.checkNotNull(renditionTypes)));
    }

    @Override
    public HlsDownloadAction getRemoveAction(@Nullable byte[] data) {
        return new HlsDownloadAction(uri, true, data, Collections.emptyList());
    }

    /** Keys of groups that are not there (as the one of a media playlist) are left out: all is downloaded. */
    protected static List<RenditionKey> toRenditionKeys(List<TrackKey> trackKeys, int[] renditionTypes) {
        List<RenditionKey> renditionKeys = new ArrayList<>(trackKeys.size());
        for (TrackKey trackKey : trackKeys) {
            if (trackKey.groupIndex < renditionTypes.length) {
                renditionKeys.add(new RenditionKey(renditionTypes[trackKey.groupIndex], trackKey.trackIndex));
            }
        }
        return renditionKeys;
    }
}
