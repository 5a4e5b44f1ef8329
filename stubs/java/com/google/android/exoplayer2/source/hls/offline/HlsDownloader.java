// Stand-in for ExoPlayer 2.8: downloads an HLS playlist, the media playlists it names and their
// segments, initialization segments and keys (opened: not final).
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HlsDownloader extends SegmentDownloader<HlsPlaylist, RenditionKey> {

    public HlsDownloader(Uri playlistUri, List<RenditionKey> renditionKeys,
                         DownloaderConstructorHelper constructorHelper) {
        super(playlistUri, renditionKeys, constructorHelper);
    }

    @Override
    protected HlsPlaylist getManifest(DataSource dataSource, Uri uri) throws IOException {
        return ParsingLoadable.load(dataSource, new HlsPlaylistParser(), uri);
    }

    @Override
    protected List<Segment> getSegments(DataSource dataSource, HlsPlaylist playlist, boolean allowIncompleteList)
            throws IOException {
        List<String> mediaPlaylistUrls = new ArrayList<>();
        if (playlist instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) playlist;
            List<HlsMasterPlaylist.HlsUrl> renditions = new ArrayList<>(masterPlaylist.variants);
            renditions.addAll(masterPlaylist.audios);
            renditions.addAll(masterPlaylist.subtitles);
            for (HlsMasterPlaylist.HlsUrl rendition : renditions) {
                mediaPlaylistUrls.add(rendition.url);
            }
        } else {
            mediaPlaylistUrls.add(playlist.baseUri);
        }
        List<Segment> segments = new ArrayList<>();
        Set<String> keyUris = new HashSet<>();
        for (String url : mediaPlaylistUrls) {
            Uri uri = Uri.parse(url);
            // The playlist itself is queued as a segment, built here with no start time, unlike
            // ExoPlayer's SegmentDownloader.Segment, which also takes a start time in
            // microseconds.
            segments.add(new Segment(new DataSpec(uri)));
            HlsPlaylist mediaPlaylist;
            try {
                mediaPlaylist = getManifest(dataSource, uri);
            } catch (IOException e) {
                if (!allowIncompleteList) {
                    throw e;
                }
                continue;
            }
            if (!(mediaPlaylist instanceof HlsMediaPlaylist)) {
                continue;
            }
            HlsMediaPlaylist media = (HlsMediaPlaylist) mediaPlaylist;
            List<HlsMediaPlaylist.Segment> mediaSegments = new ArrayList<>(media.segments);
            if (media.initializationSegment != null) {
                mediaSegments.add(0, media.initializationSegment);
            }
            for (HlsMediaPlaylist.Segment segment : mediaSegments) {
                if (segment.fullSegmentEncryptionKeyUri != null && keyUris.add(segment.fullSegmentEncryptionKeyUri)) {
                    segments.add(new Segment(new DataSpec(Uri.parse(segment.fullSegmentEncryptionKeyUri))));
                }
                segments.add(new Segment(new DataSpec(Uri.parse(segment.url), segment.byterangeOffset,
                        segment.byterangeLength, null)));
            }
        }
        return segments;
    }
}
