/*
 * Adapts the generic download handler to DASH. It takes the manifest URI from the source item's
 * DASH source, builds a DashTrackDownloadHelper, and converts between RepresentationKey and
 * TrackKey. getDownloadActions takes the add and remove key lists from getPendingKeys and emits at
 * most one download action and one remove action. Both carry the content config serialized to JSON
 * bytes.
 */
package com.bitmovin.player.offline.download.dash;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.dash.offline.DashTrackDownloadHelper;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.download.DownloadHandler;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashDownloadHandler extends DownloadHandler {

    public DashDownloadHandler(OfflineContent offlineContent, String userAgent, Context context) {
        super(offlineContent, userAgent, context);
    }

    @Override
    protected Uri resolveUri(SourceItem sourceItem) {
        return Uri.parse(sourceItem.getDashSource().getUrl());
    }

    @Override
    protected DownloadHelper createHelper(DataSource.Factory dataSourceFactory) {
        return new DashTrackDownloadHelper(getUri(), dataSourceFactory);
    }

    @Override
    protected List<TrackKey> getTrackKeys(SegmentDownloadAction downloadAction) {
        // Actions of any other type yield no keys instead of failing the cast.
        if (!(downloadAction instanceof DashDownloadAction)) {
            return Collections.emptyList();
        }

        DashDownloadAction dashAction = (DashDownloadAction) downloadAction;
        return DashTrackDownloadHelper.toTrackKeys(dashAction.keys);
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        Pair<List<TrackKey>, List<TrackKey>> keys = getPendingKeys(options);
        List<TrackKey> additionalKeys = keys.first;
        List<TrackKey> removedKeys = keys.second;

        List<DownloadAction> downloadActions = new ArrayList<>();

        // getBytes uses the platform default charset.
        byte[] actionData = JsonConverter.getInstance().toJson(this.contentConfig).getBytes();

        // An empty key list produces no action, so with no pending changes the returned list is
        // empty.
        if (additionalKeys.size() != 0) {
            downloadActions.add(this.downloadHelper.getDownloadAction(actionData, additionalKeys));
        }

        if (removedKeys.size() != 0) {
            // The cast relies on createHelper having produced a DashTrackDownloadHelper for this
            // handler.
            downloadActions.add(((DashTrackDownloadHelper) this.downloadHelper)
                .createRemoveAction(actionData, removedKeys));
        }

        return downloadActions;
    }

    @Override
    @Nullable
    protected TrackKey toTrackKey(SerializableKey key) {
        // Keys of any other type give null, so callers must handle a missing TrackKey.
        if (key instanceof RepresentationKey) {
            return DashTrackDownloadHelper.toTrackKey((RepresentationKey) key);
        }

        return null;
    }
}
