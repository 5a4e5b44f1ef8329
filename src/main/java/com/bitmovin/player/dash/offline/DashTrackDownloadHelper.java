package com.bitmovin.player.dash.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bitmovin.player.offline.serialization.DashTrackKey;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DASH download helper that parses the manifest with DashManifestParser and maps between
 * representation keys and track keys.
 */
public class DashTrackDownloadHelper extends DashDownloadHelper {

    /**
     * @param manifestUri     The {@link Uri} of the manifest to be downloaded.
     * @param manifestDataSourceFactory A {@link DataSource.Factory} for loading the manifest.
     */
    public DashTrackDownloadHelper(Uri manifestUri,
                                   DataSource.Factory manifestDataSourceFactory) {
        super(manifestUri, manifestDataSourceFactory);
    }

    /** Loads the manifest of the specified content. */
    @Override
    protected void prepareInternal() throws IOException {
        // Parses with DashManifestParser, so the keys refer to the manifest as this parser reads
        // it.
        manifest = ParsingLoadable.load(manifestDataSourceFactory.createDataSource(),
            new DashManifestParser(), uri);
    }

    /**
     * Returns a {@link DownloadAction} removing the specified {@code trackKeys} of this manifest.
     */
    @SuppressWarnings("unchecked")
    public DashDownloadAction createRemoveAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        //noinspection ConstantConditions
        return new DashKeyedDownloadAction(uri, true, data, toRepresentationKeys(trackKeys));
    }

    /**
     * Maps each key one to one, so the output has the same size and order as the input.
     */
    public static List<TrackKey> toTrackKeys(List<RepresentationKey> keys) {
        List<TrackKey> trackKeys = new ArrayList<>(keys.size());
        for (int i = 0 ; i < keys.size() ; i++) {
            trackKeys.add(toTrackKey(keys.get(i)));
        }

        return trackKeys;
    }

    /**
     * Builds serializable keys with the same three indices, in input order.
     */
    public static List<SerializableKey> toOfflineTrackKeys(List<RepresentationKey> keys) {
        List<SerializableKey> trackKeys = new ArrayList<>(keys.size());
        for (int i = 0 ; i < keys.size() ; i++) {
            RepresentationKey key = keys.get(i);
            trackKeys.add(new DashTrackKey(key.periodIndex, key.adaptationSetIndex, key.representationIndex));
        }

        return trackKeys;
    }

    /**
     * The period index is kept as it is, so keys from multi-period manifests stay distinct.
     */
    public static TrackKey toTrackKey(RepresentationKey key) {
        return new TrackKey(key.periodIndex, key.adaptationSetIndex, key.representationIndex);
    }
}
