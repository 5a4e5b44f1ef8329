package com.bitmovin.player.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bitmovin.player.offline.serialization.HlsTrackKey;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadHelper;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.List;

/**
 * HLS download helper that maps rendition keys to track keys using the rendition types found in
 * the playlist.
 */
public class HlsTrackDownloadHelper extends HlsDownloadHelper {


    /**
     * @param manifestUri  The {@link Uri} of the manifest to be downloaded.
     * @param manifestDataSourceFactory A {@link DataSource.Factory} for loading the manifest.
     */
    public HlsTrackDownloadHelper(Uri manifestUri,
                                  DataSource.Factory manifestDataSourceFactory) {
        super(manifestUri, manifestDataSourceFactory);
    }

    /**
     * A media playlist offers no groups; its placeholder option (0,0,0) then stands for the one
     * variant it is, so that its key maps to a rendition key and back.
     */
    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        TrackGroupArray trackGroups = super.getTrackGroups(periodIndex);
        if (trackGroups.length == 0) {
            renditionTypes = new int[] {RenditionKey.TYPE_VARIANT};
        }
        return trackGroups;
    }

    /**
     * Returns a {@link DownloadAction} removing the specified {@code trackKeys} of this playlist.
     */
    @SuppressWarnings("unchecked")
    public HlsDownloadAction createRemoveAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        // Throws if renditionTypes is still null, which is the case until the track groups have
        // been read.
        return new HlsKeyedDownloadAction(uri, true, data, toRenditionKeys(trackKeys, Assertions.checkNotNull(this.renditionTypes)));
    }

    /**
     * Keys whose type is not in renditionTypes are dropped, so the result can be shorter than the
     * input.
     */
    public List<TrackKey> toTrackKeys(List<RenditionKey> renditionKeys) {
        return toTrackKeysByType(renditionKeys, this.renditionTypes);
    }

    public static List<SerializableKey> toOfflineTrackKeys(List<RenditionKey> renditionKeys) {
        List<SerializableKey> trackKeys = new ArrayList<>(renditionKeys.size());
        for (int i = 0 ; i < renditionKeys.size() ; i++) {
            RenditionKey key = renditionKeys.get(i);
            trackKeys.add(new HlsTrackKey(key.type, key.trackIndex));
        }

        return trackKeys;
    }

    /**
     * Can return null when the key type is not among the known rendition types.
     */
    public TrackKey toTrackKey(RenditionKey key) {
        // Query the track groups first so that renditionTypes is available; failures are ignored
        try {
            getTrackGroups(0);
        } catch (Exception ignored){}

        return toTrackKeyByType(key, this.renditionTypes);
    }

    @Nullable
    public static TrackKey toTrackKeyByType(RenditionKey key, @Nullable int[] renditionTypes) {
        // Without known types, the raw rendition type is used as the group index, e.g. type 2,
        // track 1 becomes (0, 2, 1).
        if (renditionTypes == null) {
            return new TrackKey(0, key.type, key.trackIndex);
        }

        for (int i = 0 ; i < renditionTypes.length ; i++) {
            // The group index is the position of the type in the array, e.g. types {0, 2} with key
            // type 2 gives group 1; the period is always 0.
            if (renditionTypes[i] == key.type) {
                return new TrackKey(0, i, key.trackIndex);
            }
        }

        return null;
    }

    /**
     * Keys whose type is not found are skipped instead of being added as null.
     */
    public static List<TrackKey> toTrackKeysByType(List<RenditionKey> renditionKeys, int[] renditionTypes) {
        List<TrackKey> trackKeys = new ArrayList<>(renditionKeys.size());
        for (int i = 0 ; i < renditionKeys.size() ; i++) {
            TrackKey trackKey = toTrackKeyByType(renditionKeys.get(i), renditionTypes);

            if (trackKey != null) {
                trackKeys.add(trackKey);
            }
        }

        return trackKeys;
    }
}
