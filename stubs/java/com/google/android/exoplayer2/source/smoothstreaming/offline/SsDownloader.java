// Stand-in for ExoPlayer 2.8: downloads a SmoothStreaming manifest and the chunks of its tracks
// (opened: not final).
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadException;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SsDownloader extends SegmentDownloader<SsManifest, StreamKey> {

    public SsDownloader(Uri manifestUri, List<StreamKey> streamKeys, DownloaderConstructorHelper constructorHelper) {
        super(manifestUri, streamKeys, constructorHelper);
    }

    @Override
    protected SsManifest getManifest(DataSource dataSource, Uri uri) throws IOException {
        return ParsingLoadable.load(dataSource, new SsManifestParser(), uri);
    }

    @Override
    protected List<Segment> getSegments(DataSource dataSource, SsManifest manifest, boolean allowIncompleteList)
            throws IOException {
        if (manifest.isLive && !allowIncompleteList) {
            throw new DownloadException("A live SmoothStreaming stream cannot be downloaded");
        }
        List<Segment> segments = new ArrayList<>();
        for (SsManifest.StreamElement streamElement : manifest.streamElements) {
            for (int track = 0; track < streamElement.formats.length; track++) {
                for (int chunk = 0; chunk < streamElement.chunkCount; chunk++) {
                    // Segments carry only a DataSpec here, while ExoPlayer's Segment also takes
                    // the chunk's start time (streamElement.getStartTimeUs(chunk)), which its
                    // downloader sorts segments by.
                    segments.add(new Segment(new DataSpec(streamElement.buildRequestUri(track, chunk))));
                }
            }
        }
        return segments;
    }
}
