/*
 * Handles a progressive source as one file with one download state and no track choice. The URI
 * comes from the first progressive source. The state starts as NOT_DOWNLOADED, is overwritten from
 * restored track entries and from each task state change, and is reported when it changes unless
 * the task just completed. getCurrentOptions returns placeholder options built from that single
 * state. getDownloadActions turns the video action into one download or remove action.
 */
package com.bitmovin.player.offline.download.progressive;

import android.content.Context;
import android.net.Uri;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.download.DownloadHandlerBase;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.serialization.TrackStateEntry;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgressiveDownloadHandler extends DownloadHandlerBase {

    /**
     * The single state of the whole file, used in place of per-track entry states.
     */
    private OfflineOptionEntryState state;

    public ProgressiveDownloadHandler(OfflineContent offlineContent, String userAgent, Context context) {
        super(offlineContent, userAgent, context);
    }

    @Override
    protected void initEntryStates() {
        this.state = OfflineOptionEntryState.NOT_DOWNLOADED;
    }

    @Override
    protected void restoreTrackStates(TrackStateEntry[] trackStateEntries) {
        // Each entry overwrites the state, so the last entry wins; an empty array keeps the state
        // set by initEntryStates.
        for (TrackStateEntry trackStateEntry : trackStateEntries) {
            this.state = toEntryState(trackStateEntry.getState(), trackStateEntry.isRemoveAction());
        }
    }

    @Override
    protected Uri resolveUri(SourceItem sourceItem) {
        // Only the first progressive source is used, and an empty list makes get(0) throw.
        return Uri.parse(sourceItem.getProgressiveSources().get(0).getUrl());
    }

    @Override
    protected DownloadHelper createHelper(DataSource.Factory dataSourceFactory) {
        return new ProgressiveDownloadHelper(getUri());
    }

    @Override
    protected void handleTaskState(DownloadManager.TaskState taskState) {
        super.handleTaskState(taskState);

        // A remove task maps to a different entry state than a download task in the same task
        // state, because isRemoveAction is passed through.
        OfflineOptionEntryState state = toEntryState(taskState.state, taskState.action.isRemoveAction);
        boolean stateChanged = state != this.state;
        this.state = state;

        // Example: a change from downloading to completed updates the state but does not call
        // reportChanged here; any other state change does.
        if (stateChanged && taskState.state != DownloadManager.TaskState.STATE_COMPLETED) {
            reportChanged();
        }
    }

    @Override
    public OfflineContentOptions getCurrentOptions() {
        if (!isPrepared()) {
            throw new IllegalStateException("DownloadHandler not prepared");
        }

        // This compares by reference with TrackGroupArray.EMPTY, so any other instance, even one
        // with no groups, throws.
        if (this.downloadHelper.getTrackGroups(0) != TrackGroupArray.EMPTY) {
            throw new IllegalStateException("Multiple tracks for progressive source are not supported");
        }

        return createPlaceholderOptions(this.state);
    }

    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {
        List<DownloadAction> downloadActions = new ArrayList<>();

        byte[] actionData = JsonConverter.getInstance().toJson(this.contentConfig).getBytes();

        // A null action means no change was requested, so an empty list is returned.
        OfflineOptionEntryAction action = getVideoAction(options);
        if (action == null) {
            return downloadActions;
        }

        // DOWNLOAD fetches the whole file with an empty key list and DELETE removes it; any other
        // value adds no action.
        switch (action) {
            case DOWNLOAD:
                downloadActions.add(this.downloadHelper.getDownloadAction(actionData, Collections.<TrackKey>emptyList()));
                break;
            case DELETE:
                downloadActions.add(this.downloadHelper.getRemoveAction(actionData));
                break;
        }

        return downloadActions;
    }

}
