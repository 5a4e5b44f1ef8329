/*
 * Adapts the generic download handler to HLS. It takes the playlist URI from the source item's HLS
 * source, builds an HlsTrackDownloadHelper, and converts RenditionKey values to TrackKey.
 * getDownloadActions splits pending changes into keys to add and keys to remove. It returns a
 * download action, a remove action, both, or neither, each carrying the JSON-serialized content
 * config.
 */
package com.bitmovin.player.offline.download.hls;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.hls.offline.HlsTrackDownloadHelper;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.download.DownloadHandler;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HlsDownloadHandler extends DownloadHandler {

    public HlsDownloadHandler(OfflineContent offlineContent, String userAgent, Context context) {
        super(offlineContent, userAgent, context);
    }

    @Override
    protected Uri resolveUri(SourceItem sourceItem) {
        return Uri.parse(sourceItem.getHlsSource().getUrl());
    }

    @Override
    protected DownloadHelper createHelper(DataSource.Factory dataSourceFactory) {
        return new HlsTrackDownloadHelper(getUri(), dataSourceFactory);
    }

    @Override
    protected List<TrackKey> getTrackKeys(SegmentDownloadAction downloadAction) {
        // Non-HLS actions give an empty list rather than a ClassCastException.
        if (!(downloadAction instanceof HlsDownloadAction)) {
            return Collections.emptyList();
        }

        HlsDownloadAction hlsAction = (HlsDownloadAction) downloadAction;
        List<RenditionKey> keys = hlsAction.keys;
        // Conversion is an instance method of the helper here, so downloadHelper must already be
        // created and be an HlsTrackDownloadHelper.
        return ((HlsTrackDownloadHelper) this.downloadHelper).toTrackKeys(keys);
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        Pair<List<TrackKey>, List<TrackKey>> keys = getPendingKeys(options);
        List<TrackKey> additionalKeys = keys.first;
        List<TrackKey> removedKeys = keys.second;

        List<DownloadAction> downloadActions = new ArrayList<>();

        // Serialized once and shared by both actions built below.
        byte[] actionData = JsonConverter.getInstance().toJson(this.contentConfig).getBytes();

        // Both checks are independent, so a single call can both add and remove tracks.
        if (additionalKeys.size() != 0) {
            downloadActions.add(this.downloadHelper.getDownloadAction(actionData, additionalKeys));
        }

        if (removedKeys.size() != 0) {
            // The remove action is built on the HLS helper because the generic helper call above
            // only builds download actions.
            downloadActions.add(((HlsTrackDownloadHelper) this.downloadHelper)
                .createRemoveAction(actionData, removedKeys));
        }

        return downloadActions;
    }

    @Override
    @Nullable
    protected TrackKey toTrackKey(SerializableKey key) {
        // Non-rendition keys map to null; this also needs the helper to exist, because the
        // conversion goes through it.
        if (key instanceof RenditionKey) {
            return ((HlsTrackDownloadHelper) this.downloadHelper).toTrackKey((RenditionKey) key);
        }

        return null;
    }
}
