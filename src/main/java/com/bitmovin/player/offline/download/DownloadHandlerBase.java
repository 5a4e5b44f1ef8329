package com.bitmovin.player.offline.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.network.datasource.OfflineDataSourceFactory;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.TrackType;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryFactory;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.bitmovin.player.offline.serialization.TrackStateEntry;
import com.bitmovin.player.offline.serialization.TrackStateStore;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the download handlers, connecting the {@link DownloadManager} and {@link DownloadHelper}
 * with a {@link DownloadCallback}.
 */
public abstract class DownloadHandlerBase implements DownloadController {
    private DownloadManager downloadManager;
    protected final OfflineContent contentConfig;
    private DownloadCallback listener;
    private DataSource.Factory upstreamFactory;
    private DataSource.Factory cacheFactory;
    protected final DownloadHelper downloadHelper;
    private HandlerThread ioThread;
    private Handler ioHandler;
    private TrackStateStore stateStore;
    private Uri uri;
    private boolean prepared = false;
    private boolean prepareFailed = false;
    private boolean paused = false;

    private static Logger logger = LoggerFactory.getLogger(DownloadHandlerBase.class);

    private ProgressTracker progressThrottler;

    public DownloadHandlerBase(OfflineContent content, String userAgent, Context context) {

        // check params are set
        Validate.notNull(content);
        Validate.notNull(context);
        Validate.notNull(userAgent);
        contentConfig = content;

        // instantiate download manager
        downloadManager = OfflineDownloadManager.getInstance(userAgent).getDownloadManager(content);
        // The listener hears every task of the shared manager and filters by uri in taskListener.
        downloadManager.addListener(taskListener);

        // progress tracking via downloadManager
        progressThrottler = new ProgressTracker(downloadManager, 1000L);
        progressThrottler.setProgressListener(progressListener);

        // thread
        ioThread = new HandlerThread("trackStateIOHandler");

        // datasource
        upstreamFactory = new OfflineDataSourceFactory(context, userAgent, null);
        SimpleCache cache = SimpleCacheProvider.getInstance().getCache(content.getCacheDir());
        this.cacheFactory = new CacheDataSourceFactory(cache, upstreamFactory);

        // get source uri
        uri = resolveUri(content.getSourceItem());

        // create downloadHelper
        downloadHelper = createHelper(cacheFactory);

        // persistent track state storage
        stateStore = new TrackStateStore(content.getTrackStateFile());

        // initialize entry states, before the IO thread can prepare and restore into them
        initEntryStates();

        // now start IO thread
        ioThread.start();

        ioHandler = new Handler(ioThread.getLooper());

        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                // Asynchronous preparation
                downloadHelper.prepare(helperCallback);
            }
        });
    }

    protected abstract void initEntryStates();

    /**
     * Releases the listeners, the progress tracking and the IO thread.
     */
    @Override
    public void release() {
        // deregister listener
        downloadManager.removeListener(taskListener);

        // remove listener
        progressThrottler.setProgressListener(null);

        // unsubscribe and stop throttler
        progressThrottler.reset();
        progressThrottler = null;

        // remove all pending messages of the ioHandler
        ioHandler.removeCallbacksAndMessages(null);
        ioThread.quit();
    }

    /**
     * Reads the persisted track states and restores them.
     */
    private void applyTrackStates() {
        TrackStateEntry stateEntries[];

        try {
            stateEntries = stateStore.read(TrackType.ALL);
        } catch (IOException e) {
            // If the state file cannot be read, error 4001 is reported with the file path and no
            // state is restored.
            reportError(ErrorCodes.FILE_ACCESS, stateStore.getFile().getAbsolutePath());
            return;
        }

        // extract & fill states
        restoreTrackStates(stateEntries);
    }

    /**
     * Restore states based on {@code TrackStateEntry}s.
     * @param trackStates
     */
    protected abstract void restoreTrackStates(TrackStateEntry[] trackStates);

    /**
     * Handle the state specified by {@link DownloadManager.TaskState}.
     * @param state
     */
    protected void handleTaskState(DownloadManager.TaskState state) {
        // Task state 1 (running) starts tracking the task and ends a paused state; states 0, 3
        // and 4 (queued again, canceled, failed) stop tracking it, and a failure is reported.
        if (state.state == DownloadManager.TaskState.STATE_STARTED) {
            progressThrottler.track(state.taskId);
            if (paused) {
                reportResumed();
            }
        }
        else if (state.state != DownloadManager.TaskState.STATE_COMPLETED) {
            progressThrottler.untrack(state.taskId);
            if (state.state == DownloadManager.TaskState.STATE_FAILED) {
                reportError(ErrorCodes.SOURCE_ERROR, state.action.uri.toString());
            }
        }

        // the throttler maintains tracks for items we're monitoring
        // if empty, we don't need to do anything.
        if (progressThrottler.hasTrackedTasks()) {
            progressThrottler.start();
        }
        else {
            progressThrottler.stop();
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPrepareFailed() {
        return prepareFailed;
    }

    @Override
    public DownloadAction getRemoveAction() {
        // The remove action carries the content config as JSON bytes.
        return downloadHelper.getRemoveAction(JsonConverter.getInstance().toJson(contentConfig).getBytes());
    }

    @Override
    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void stopDownloads() {
        downloadManager.stopDownloads();
        // A pause is reported once, since reportPaused skips the report if already paused.
        reportPaused();
    }

    @Override
    public void startDownloads() {
        downloadManager.startDownloads();
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * We listen to the download manager for download state changes.
     */
    private DownloadManager.Listener taskListener = new DownloadManager.Listener() {
        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {

            // if the taskstate doesn't match our uri, don't do anything
            // because we don't know who it's for
            if (!taskState.action.uri.equals(uri)) {
                return;
            }

            handleTaskState(taskState);
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
        }

        @Override
        public void onInitialized(DownloadManager downloadManager) {
        }
    };

    /**
     * ProgressListener which the ProgressTracker reports back to.
     */
    private ProgressTracker.ProgressListener progressListener = new ProgressTracker.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            reportProgress(progress);

            // download is done.
            if (Float.compare(progress, 100.0f) == 0) {
                progressThrottler.reset();
                reportCompleted();
            }
        }
    };

    /**
     * Callback is invoked by the DownloadHelper after it has prepared.
     */
    private DownloadHelper.Callback helperCallback = new DownloadHelper.Callback() {
        @Override
        public void onPrepared(DownloadHelper helper) {
            // States are read first and then live tasks are replayed on top of them, and only then
            // does the handler count as prepared.
            applyTrackStates();
            replayTaskStates();
            prepared = true;
            prepareFailed = false;
        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            prepared = false;
            prepareFailed = true;
            reportError(ErrorCodes.SOURCE_ERROR);
        }
    };

    protected void reportProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected void reportCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    protected void reportPaused() {
        if (paused) {
            return;
        }
        paused = true;
        if (listener != null) {
            listener.onPaused();
        }
    }

    protected void reportResumed() {
        if (!paused) {
            return;
        }
        paused = false;
        if (listener != null) {
            listener.onResumed();
        }
    }

    protected void reportChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    protected void reportError(int errorCode, String... errorMessageParams) {
        if (listener != null) {
            listener.onError(errorCode, errorMessageParams);
        }
    }

    private void replayTaskStates() {
        for (DownloadManager.TaskState state : downloadManager.getAllTaskStates()) {
            taskListener.onTaskStateChanged(downloadManager, state);
        }
    }

    /**
     * @return DownloadHelper
     */
    protected abstract DownloadHelper createHelper(DataSource.Factory managedFactory);

    /**
     * @return uri
     */
    protected abstract Uri resolveUri(SourceItem sourceItem);

    /**
     * return offline content options with a single placeholder video entry in the given state.
     */
    protected static OfflineContentOptions createPlaceholderOptions(OfflineOptionEntryState entryState) {
        // create video options
        List<VideoOfflineOptionEntry> videoOptions = new ArrayList<>();
        // The placeholder uses a random id, unset values of -1 and the key (0,0,0).
        videoOptions.add(OfflineOptionEntryFactory.createVideoEntry(UUID.randomUUID().toString(), -1, null, null, null, -1, -1, -1.0f, new TrackKey(0, 0, 0), entryState));

        return OfflineOptionEntryFactory.createContentOptions(videoOptions, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Return the action of the first video option entry.
     *
     * @param offlineOptions
     */
    protected static OfflineOptionEntryAction getVideoAction(OfflineContentOptions offlineOptions) {
        // Fails when there are no video options, because get(0) needs at least one entry.
        return offlineOptions.getVideoOptions().get(0).getAction();
    }

    /**
     * Convert download states, reported by the {@link DownloadManager} to {@link OfflineOptionEntryState},
     * known by this API.
     * @param downloadState
     * @param isRemoveAction
     */
    public static OfflineOptionEntryState toEntryState(int downloadState, boolean isRemoveAction) {
        switch (downloadState) {
            // Task states: 0 is suspended, 1 is running, 2 is done, and 3 and 4 map to not
            // downloaded. A finished remove task gives NOT_DOWNLOADED.
            case DownloadManager.TaskState.STATE_QUEUED:
                return OfflineOptionEntryState.SUSPENDED;
            case DownloadManager.TaskState.STATE_STARTED:
                if (isRemoveAction) {
                    return OfflineOptionEntryState.DELETING;
                }
                return OfflineOptionEntryState.DOWNLOADING;
            case DownloadManager.TaskState.STATE_COMPLETED:
                if (isRemoveAction) {
                    return OfflineOptionEntryState.NOT_DOWNLOADED;
                }
                return OfflineOptionEntryState.DOWNLOADED;
            case DownloadManager.TaskState.STATE_CANCELED:
                return OfflineOptionEntryState.NOT_DOWNLOADED;
            case DownloadManager.TaskState.STATE_FAILED:
                return OfflineOptionEntryState.NOT_DOWNLOADED;
            default:
                return OfflineOptionEntryState.NOT_DOWNLOADED;
        }
    }
}
