/*
 * Converts Smooth Streaming stream keys into generic TrackKeys and serializable SmoothTrackKeys,
 * and builds removal actions for chosen tracks. createRemoveAction turns TrackKeys back into
 * stream keys and wraps them in an SsKeyedDownloadAction with the remove flag set. That action
 * keeps the keys for SsRemovalDownloader.
 */
package com.bitmovin.player.smoothstreaming.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bitmovin.player.offline.serialization.SmoothTrackKey;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadHelper;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SsTrackDownloadHelper extends SsDownloadHelper {

    /**
     * @param manifestUri     The {@link Uri} of the manifest to be downloaded.
     * @param manifestDataSourceFactory A {@link DataSource.Factory} for loading the manifest.
     */
    public SsTrackDownloadHelper(Uri manifestUri,
                                 DataSource.Factory manifestDataSourceFactory) {
        super(manifestUri, manifestDataSourceFactory);
    }

    /**
     * Returns a {@link DownloadAction} removing the specified {@code trackKeys} of this manifest.
     */
    @SuppressWarnings("unchecked")
    public SsDownloadAction createRemoveAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        //noinspection ConstantConditions
        return new SsKeyedDownloadAction(uri, true, data, toStreamKeys(trackKeys));
    }

    /**
     * Returns a new list of the same size and order, with one TrackKey per stream key made by
     * toTrackKey. An empty input gives an empty list.
     */
    public static List<TrackKey> toTrackKeys(List<StreamKey> streamKeys) {
        List<TrackKey> trackKeys = new ArrayList<>(streamKeys.size());
        for (int i = 0 ; i < streamKeys.size() ; i++) {
            trackKeys.add(toTrackKey(streamKeys.get(i)));
        }

        return trackKeys;
    }

    public static TrackKey toTrackKey(StreamKey streamKey) {
        // The period index is fixed at 0, so StreamKey(2,5) becomes TrackKey(0,2,5).
        return new TrackKey(0, streamKey.streamElementIndex, streamKey.trackIndex);
    }

    /**
     * Copies each key's stream element index and track index into a SmoothTrackKey, keeping the
     * order; for example StreamKey(1,0) yields SmoothTrackKey(1,0).
     */
    public static List<SerializableKey> toOfflineTrackKeys(List<StreamKey> keys) {
        List<SerializableKey> trackKeys = new ArrayList<>(keys.size());
        for (int i = 0 ; i < keys.size() ; i++) {
            StreamKey key = keys.get(i);
            trackKeys.add(new SmoothTrackKey(key.streamElementIndex, key.trackIndex));
        }

        return trackKeys;
    }
}
