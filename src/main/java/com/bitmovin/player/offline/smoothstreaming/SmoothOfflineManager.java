/*
 * Smooth Streaming handler for offline downloads. It gives DownloadHandler the manifest URI, an
 * SsTrackDownloadHelper, and conversions from stored keys and download actions to track keys.
 * getDownloadActions turns the pending changes in the user's content options into at most two
 * actions. One downloads added tracks and the other removes dropped ones, and each carries the
 * content config as JSON bytes.
 */
package com.bitmovin.player.offline.smoothstreaming;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.smoothstreaming.offline.SsTrackDownloadHelper;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.download.DownloadHandler;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmoothOfflineManager extends DownloadHandler {

    public SmoothOfflineManager(OfflineContent offlineContent, String userAgent, Context context) {
        super(offlineContent, userAgent, context);
    }


    @Override
    protected Uri resolveUri(SourceItem source) {
        // Uses only the source's Smooth Streaming entry; if that entry is null, this throws
        // NullPointerException.
        return Uri.parse(source.getSmoothSource().getUrl());
    }

    @Override
    protected DownloadHelper createHelper(DataSource.Factory dataSourceFactory) {
        return new SsTrackDownloadHelper(getUri(), dataSourceFactory);
    }

    @Override
    protected List<TrackKey> getTrackKeys(SegmentDownloadAction action) {
        // Actions of any other kind give an empty list rather than an error, so keys are read only
        // from Smooth Streaming actions.
        if (!(action instanceof SsDownloadAction)) {
            return Collections.emptyList();
        }

        SsDownloadAction segmentDownloadAction = (SsDownloadAction) action;
        return SsTrackDownloadHelper.toTrackKeys(segmentDownloadAction.keys);
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions downloadContentOptions) {
        // Pending keys come split in two: keys to download in first, keys to delete in second,
        // and each half becomes its own action.
        Pair<List<TrackKey>, List<TrackKey>> pendingKeys = getPendingKeys(downloadContentOptions);

        List<TrackKey> additionalKeys = pendingKeys.first;
        List<TrackKey> removedKeys = pendingKeys.second;

        List<DownloadAction> actions = new ArrayList<>();
        // Every returned action carries the same serialized content config. getBytes uses the
        // platform's default charset.
        byte[] updatedData = JsonConverter.getInstance().toJson(contentConfig).getBytes();

        // An empty half adds no action, so with nothing pending the list is empty. For example,
        // two added keys and one removed key give two actions, the download action first.
        if (additionalKeys.size() != 0) {
            actions.add(downloadHelper.getDownloadAction(updatedData, additionalKeys));
        }

        if (removedKeys.size() != 0) {
            // The cast relies on downloadHelper being the SsTrackDownloadHelper that createHelper
            // builds, because only that class offers createRemoveAction.
            actions.add(((SsTrackDownloadHelper) downloadHelper).createRemoveAction(updatedData, removedKeys));
        }

        return actions;
    }


    @Nullable
    @Override
    protected TrackKey toTrackKey(SerializableKey key) {
        // Only keys that are StreamKeys, such as SmoothTrackKey, convert. Any other key gives
        // null, as the Nullable annotation allows.
        if (key instanceof StreamKey) {
            return SsTrackDownloadHelper.toTrackKey((StreamKey) key);
        } else {
            return null;
        }
    }
}
