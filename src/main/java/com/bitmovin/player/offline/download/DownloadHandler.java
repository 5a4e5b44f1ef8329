package com.bitmovin.player.offline.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineOptionEntries;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryFactory;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.bitmovin.player.offline.serialization.TrackStateEntry;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DownloadHandler extends DownloadHandlerBase {

    // map to hold the option entry states
    private Map<TrackKey, OfflineOptionEntryState> entryStates;

    private static Logger logger = LoggerFactory.getLogger(DownloadHandler.class);

    public DownloadHandler(OfflineContent config, String userAgent, Context context) {
        super(config, userAgent, context);
    }

    @Override
    protected void initEntryStates() {
        entryStates = new ConcurrentHashMap<>();
    }

    @Override
    public void release() {
        super.release();

        // clear map
        entryStates.clear();
    }

    @Override
    protected void handleTaskState(DownloadManager.TaskState state) {
        super.handleTaskState(state);

        // get keys of current task
        List<TrackKey> keys = getTrackKeys((SegmentDownloadAction)state.action);
        // convert exo download state to our state
        OfflineOptionEntryState downloadState = toEntryState(state.state, state.action.isRemoveAction);
        // track changed
        boolean changed = false;

        // a task without keys affects all options
        if (keys.isEmpty()) {
            // With no keys on a remove task, the change applies to every stored option state.
            if (state.action.isRemoveAction) {
                if (downloadState == OfflineOptionEntryState.NOT_DOWNLOADED) {
                    // A finished removal drops all states, since a missing entry reads as
                    // NOT_DOWNLOADED.
                    entryStates.clear();
                    changed = true;
                }

                for (Map.Entry<TrackKey, OfflineOptionEntryState> entry : entryStates.entrySet()) {
                    if (entry.getValue() != downloadState) {
                        changed = true;
                    }
                    // Every remaining entry takes the remove state, for example DELETING while the
                    // removal runs.
                    entry.setValue(downloadState);
                }
            } else {
                // A download task with no keys counts as covering every option of the current
                // options.
                keys = new ArrayList<>();
                for (OfflineOptionEntry entry : OfflineOptionEntries.getEntries(getCurrentOptions())) {
                    keys.add(toTrackKey(entry));
                }
            }
        }

        for (TrackKey key : keys) {
            if (entryStates.get(key) != downloadState) {
                changed = true;
            }

            // NOT_DOWNLOADED is never stored, so the map holds only states that differ from the
            // default.
            if (downloadState != OfflineOptionEntryState.NOT_DOWNLOADED) {
                entryStates.put(key, downloadState);
            } else {
                // Note, this is some sort of optimization and is actually not necessary
                entryStates.remove(key);
            }
        }

        // report changed states, except for completed tasks
        if (changed && state.state != DownloadManager.TaskState.STATE_COMPLETED) {
            // Completed tasks (state 2) report no change here, and completion is reported through
            // progress.
            reportChanged();
        }
    }

    @Override
    protected void restoreTrackStates(TrackStateEntry[] stateEntries) {
        // fill our states to map
        for (TrackStateEntry entry : stateEntries) {
            OfflineOptionEntryState downloadState = toEntryState(entry.getState(), entry.isRemoveAction());
            TrackKey trackKey = toTrackKey(entry.getKey());

            // Keys that cannot be converted are skipped, so one bad entry does not stop the
            // restore.
            if (trackKey == null) {
                continue;
            }

            if (downloadState != OfflineOptionEntryState.NOT_DOWNLOADED) {
                entryStates.put(trackKey, downloadState);
            } else {
                // Note, this is some sort of optimization and is actually not necessary
                entryStates.remove(trackKey);
            }
        }
    }

    /**
     * Return the stored state of the given key, {@code NOT_DOWNLOADED} if none is stored.
     */
    private OfflineOptionEntryState getEntryState(TrackKey key) {
        // search key from states and return if found
        OfflineOptionEntryState state = entryStates.get(key);

        // return NOT_DOWNLOADED if not found
        if (state == null) {
            return OfflineOptionEntryState.NOT_DOWNLOADED;
        }

        // if state was found, return it
        return state;
    }

    /**
     * Return {@link TrackKey} from specified {@link SerializableKey}.
     * @param serializableKey
     * @return null if invalid key is provided
     */
    @Nullable
    protected abstract TrackKey toTrackKey(SerializableKey serializableKey);

    /**
     * Return {@link TrackKey} of the given option entry.
     */
    @Nullable
    public TrackKey toTrackKey(OfflineOptionEntry optionEntry) {
        return OfflineOptionEntryFactory.getTrackKey(optionEntry);
    }

    @Override
    public OfflineContentOptions getCurrentOptions() {
        if(!isPrepared()) {
            throw new IllegalStateException("DownloadHandler not prepared");
        }

        List<VideoOfflineOptionEntry> videoEntries = new ArrayList<>();
        List<AudioOfflineOptionEntry> audioEntries = new ArrayList<>();
        List<TextOfflineOptionEntry> textEntries = new ArrayList<>();

        // get track information
        TrackGroupArray trackGroups = downloadHelper.getTrackGroups(0);
        if (trackGroups == TrackGroupArray.EMPTY) {
            // With no track groups a single placeholder entry at key (0,0,0) stands for the whole
            // content.
            return createPlaceholderOptions(getEntryState(new TrackKey(0, 0 ,0)));
        }

        // loop till all TrackGroups are checked
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            // loop for every formats in the current trackGroup
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                // The key holds the period (always 0), the group index and the track index within
                // the group.
                TrackKey trackKey = new TrackKey(0, i, j);
                OfflineOptionEntryState entryState = getEntryState(trackKey);

                // Tracks of unknown type produce no option entry.
                switch(getTrackType(format)) {
                    case C.TRACK_TYPE_VIDEO:
                        videoEntries.add(OfflineOptionEntryFactory.createVideoEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                format.width,
                                format.height,
                                format.frameRate,
                                trackKey,
                                entryState));
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        audioEntries.add(OfflineOptionEntryFactory.createAudioEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                format.channelCount,
                                format.sampleRate,
                                trackKey,
                                entryState));
                        break;
                    case C.TRACK_TYPE_TEXT:
                        textEntries.add(OfflineOptionEntryFactory.createTextEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                trackKey,
                                entryState));
                }
            }
        }

        // create OfflineContentOptions from all 3 types entries
        return OfflineOptionEntryFactory.createContentOptions(videoEntries, audioEntries, textEntries);
    }


    /**
     * Return trackKeys from specified {@link OfflineContentOptions}.
     * {@link OfflineOptionEntry}s have action metadata and this method is
     * to construct list of keys from them whose actions are {@code DOWNLOAD} or {@code DELETE}.
     * @param contentOptions
     * @return pair of trackKeys. 1st:download list, 2nd:delete list
     */
    protected Pair<List<TrackKey>, List<TrackKey>> getPendingKeys(OfflineContentOptions contentOptions) {
        // create list to hold all trackKeys from download and delete options.
        List<TrackKey> downloads = new ArrayList<>();
        List<TrackKey> deletions = new ArrayList<>();

        // Get all option entries from OfflineOption object
        for (OfflineOptionEntry optionEntry : OfflineOptionEntries.getEntries(contentOptions)) {
            // check the option's action state, make keys for download and delete
            if (optionEntry.getAction() == null) {
                // Entries with no action add no key to either list.
                continue;
            } else {
                switch (optionEntry.getAction()) {

                    case DOWNLOAD:
                        TrackKey downloadKey = toTrackKey(optionEntry);
                        // if conversion to trackKey has failed (null response), skip add
                        if (downloadKey == null) {
                            break;
                        }
                        downloads.add(downloadKey);
                        break;
                    case DELETE:
                        TrackKey deleteKey = toTrackKey(optionEntry);
                        // if conversion to trackKey has failed (null response), skip add
                        if (deleteKey == null) {
                            break;
                        }
                        deletions.add(deleteKey);
                        break;
                    default:
                        // when action state is none, don't do anything
                        break;
                }
            }
        }

        return Pair.create(downloads, deletions);
    }

    /**
     * Return trackKeys from specified {@link SegmentDownloadAction}.
     *
     * @param action
     */
    protected abstract List<TrackKey> getTrackKeys(SegmentDownloadAction action);

    /**
     * Return track type of the {@link Format}, derived from its sample mime type or,
     * if missing, from its dimensions.
     *
     * @param format
     */
    private static int getTrackType(Format format) {
        // Without a mime type, a track that has both width and height counts as video.
        if (format.sampleMimeType == null) {
            if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                return C.TRACK_TYPE_VIDEO;
            } else {
                return C.TRACK_TYPE_UNKNOWN;
            }
        } else if (format.sampleMimeType.contains("video")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (format.sampleMimeType.contains("audio")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (format.sampleMimeType.contains("text")) {
            return C.TRACK_TYPE_TEXT;
        }

        // Subtitle types of the application base type, such as TTML, are text as well.
        return MimeTypes.getTrackType(format.sampleMimeType);
    }
}
