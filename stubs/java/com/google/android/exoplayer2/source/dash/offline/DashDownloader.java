// Stand-in for ExoPlayer 2.8: downloads a DASH manifest and the segments of its representations
// (opened: not final).
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadException;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DashDownloader extends SegmentDownloader<DashManifest, RepresentationKey> {

    public DashDownloader(Uri manifestUri, List<RepresentationKey> representationKeys,
                          DownloaderConstructorHelper constructorHelper) {
        super(manifestUri, representationKeys, constructorHelper);
    }

    @Override
    protected DashManifest getManifest(DataSource dataSource, Uri uri) throws IOException {
        return ParsingLoadable.load(dataSource, new DashManifestParser(), uri);
    }

    @Override
    protected List<Segment> getSegments(DataSource dataSource, DashManifest manifest, boolean allowIncompleteList)
            throws IOException {
        if (manifest.dynamic && !allowIncompleteList) {
            throw new DownloadException("A live DASH stream cannot be downloaded");
        }
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < manifest.getPeriodCount(); i++) {
            Period period = manifest.getPeriod(i);
            for (int j = 0; j < period.adaptationSets.size(); j++) {
                for (Representation representation : period.adaptationSets.get(j).representations) {
                    for (RangedUri rangedUri : representation.getSegmentUris(period.durationMs)) {
                        // Each Segment here is built from a DataSpec alone, while ExoPlayer's
                        // SegmentDownloader.Segment is also built with a start time in
                        // microseconds, by which its segments are ordered, and this stub passes no
                        // time.
                        segments.add(new Segment(new DataSpec(rangedUri.resolveUri(representation.baseUrl),
                                rangedUri.start, rangedUri.length, null)));
                    }
                }
            }
        }
        return segments;
    }
}
