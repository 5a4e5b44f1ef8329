/*
 * Manages the offline copy of one source under its data directory. On first use it builds a
 * download handler chosen by source type and attaches a task listener to the download manager
 * obtained from OfflineDownloadManager. Actions are queued only after the handler reports it is
 * prepared. Completed tasks for this content's URI are merged into the track state file, and a
 * removal with no keys also clears the license and cache. The Widevine offline license is renewed
 * on a background thread and checked for expiry before an offline source item is built. Release
 * detaches the listener, drops the handler and clears queued main-thread posts.
 */
package com.bitmovin.player.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.OfflineLicenseException;
import com.bitmovin.player.UnsupportedDrmException;
import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.dash.offline.DashTrackDownloadHelper;
import com.bitmovin.player.hls.offline.HlsTrackDownloadHelper;
import com.bitmovin.player.json.SourceItemAdapter;
import com.bitmovin.player.network.datasource.HttpDataSourceFactory;
import com.bitmovin.player.offline.download.DownloadCallback;
import com.bitmovin.player.offline.download.DownloadHandlerBase;
import com.bitmovin.player.offline.download.OfflineDownloadManager;
import com.bitmovin.player.offline.download.dash.DashDownloadHandler;
import com.bitmovin.player.offline.download.hls.HlsDownloadHandler;
import com.bitmovin.player.offline.download.progressive.ProgressiveDownloadHandler;
import com.bitmovin.player.offline.drm.DrmLicenseStore;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.serialization.ProgressiveTrackKey;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.bitmovin.player.offline.serialization.TrackStateEntry;
import com.bitmovin.player.offline.serialization.TrackStateStore;
import com.bitmovin.player.offline.smoothstreaming.SmoothOfflineManager;
import com.bitmovin.player.smoothstreaming.offline.SsTrackDownloadHelper;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.gson.annotations.JsonAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The offline copy of one {@link SourceItem}, kept in its own data directory: it runs the download
 * handler of the source's type, records which tracks are downloaded, keeps the offline DRM license
 * and reports to the {@link OfflineContentManagerListener} on the main thread. It is also the
 * content configuration the handlers and the download manager read; only its non-transient fields
 * go into the JSON data of the download actions.
 */
public class OfflineContent {
    /**
     * Used by whenPrepared: each check that finds the handler still preparing reposts itself after
     * this many milliseconds.
     */
    private static final long PREPARE_POLL_MS = 50;

    /**
     * Written through SourceItemAdapter rather than by Gson's reflective default.
     */
    @JsonAdapter(SourceItemAdapter.class)
    private final SourceItem sourceItem;
    private final String path;
    private final transient String userAgent;
    private final transient OfflineContentManagerListener listener;
    private final transient Context context;
    /**
     * Every listener call and every prepare poll goes through this main-looper handler, which is
     * why release can cancel them all in one call.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private final transient DrmLicenseStore licenseStore;
    /**
     * Null before the first getController call and again after release. Release nulls only this
     * field, so downloadManager keeps its last value.
     */
    private transient DownloadHandlerBase controller;
    private transient DownloadManager downloadManager;

    OfflineContent(SourceItem sourceItem, String userAgent, String dataDirectory,
                   OfflineContentManagerListener listener, Context context) {
        this.sourceItem = sourceItem;
        this.userAgent = userAgent;
        this.path = dataDirectory;
        this.listener = listener;
        // The application context is kept so the content does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        // The license file sits inside the data directory, next to the cache, actions and track
        // state files.
        this.licenseStore = new DrmLicenseStore(new File(path, OfflineUtil.LICENSE_FILE));
    }

    public SourceItem getSourceItem() {
        return sourceItem;
    }

    public String getPath() {
        return path;
    }

    public File getCacheDir() {
        return new File(path, OfflineUtil.CACHE_DIR);
    }

    public File getActionFile() {
        return new File(path, OfflineUtil.ACTION_FILE);
    }

    public File getTrackStateFile() {
        return new File(path, OfflineUtil.TRACK_STATE_FILE);
    }

    /**
     * Like resume, this goes through getController, so it creates the handler and registers the
     * listeners if none exist yet.
     */
    void suspend() {
        getController().stopDownloads();
    }

    void resume() {
        getController().startDownloads();
    }

    /**
     * Stops this content's downloads, since no one records their tracks any more, and lets go of
     * the handler.
     */
    void release() {
        // With no handler there is nothing to stop or detach. The queued posts are cleared in
        // either case.
        if (controller != null) {
            controller.stopDownloads();
            // Detached so that tasks finishing later no longer call recordTrackStates for released
            // content.
            downloadManager.removeListener(taskListener);
            controller.release();
            // Pending polls and onCompleted posts that still run see null and do nothing. A later
            // getController call builds a fresh handler and adds the listener again.
            controller = null;
        }
        // Cancels the queued prepare polls, listener callbacks and error reports.
        mainHandler.removeCallbacksAndMessages(null);
    }

    void getOptions() {
        whenPrepared(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, and only once the handler is prepared. If preparing
                // fails, no options are reported.
                listener.onOptionsAvailable(sourceItem, controller.getCurrentOptions());
            }
        });
    }

    void process(final OfflineContentOptions options) throws NoConnectionException {
        // Checked on the caller's thread before anything is queued, so a missing connection
        // surfaces as the thrown exception rather than a later error event.
        checkConnection();
        whenPrepared(new Runnable() {
            @Override
            public void run() {
                // Every action built from the options is handed to the download manager before
                // downloads start. When a task completes, taskListener records its tracks.
                for (DownloadAction action : controller.getDownloadActions(options)) {
                    downloadManager.handleAction(action);
                }
                controller.startDownloads();
            }
        });
    }

    /**
     * Removes every track; once the removal has run, the files go too (see removeFiles).
     */
    void deleteAll() {
        // getController runs first because it is what assigns downloadManager, which is still null
        // on a fresh content.
        DownloadAction removeAction = getController().getRemoveAction();
        downloadManager.handleAction(removeAction);
    }

    void renewOfflineLicense() throws NoConnectionException {
        checkConnection();
        // The renewal makes a network request, so it runs on its own thread. The outcome returns
        // through mainHandler, either as the update callback or via reportError.
        new Thread("OfflineLicenseRenewal") {
            @Override
            public void run() {
                try {
                    byte[] license = licenseStore.readDrmLicense();
                    // Without a stored license there is nothing to renew, so this is reported as a
                    // session error and no request is made.
                    if (license == null) {
                        reportError(ErrorCodes.DRM_SESSION_ERROR, "no offline license to renew");
                        return;
                    }
                    // The renewed license replaces the stored one before the listener hears of the
                    // update.
                    licenseStore.writeDrmLicense(createLicenseHelper().renewLicense(license));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDrmLicenseUpdated(sourceItem);
                        }
                    });
                } catch (IOException | com.google.android.exoplayer2.drm.UnsupportedDrmException e) {
                    // Both a failed request and a source without a Widevine configuration end up
                    // here, since createLicenseHelper throws UnsupportedDrmException for the
                    // latter.
                    reportError(ErrorCodes.DRM_REQUEST_ERROR, String.valueOf(e));
                }
            }
        }.start();
    }

    DrmLicenseInformation getRemainingOfflineLicenseDuration() throws IOException, UnsupportedDrmException, OfflineLicenseException {
        // Unlike getOfflineSourceItem, a missing license here is an error and not a silent case.
        byte[] license = licenseStore.readDrmLicense();
        if (license == null) {
            throw new OfflineLicenseException("No offline DRM license is stored");
        }
        // The pair carries license seconds first and playback seconds second. For example, (86400,
        // 7200) becomes licenseDuration 86400 and playbackDuration 7200.
        Pair<Long, Long> remaining = getLicenseDurationRemaining(license);
        return new DrmLicenseInformation(remaining.first, remaining.second);
    }

    /**
     * The source item playing the downloaded tracks from the cache, or null when no track is
     * downloaded.
     */
    OfflineSourceItem getOfflineSourceItem() throws IOException, DrmLicenseKeyExpiredException {
        // All key types are read, so a progressive download counts too. An empty track state means
        // nothing has been downloaded.
        if (new TrackStateStore(getTrackStateFile()).read(TrackType.ALL).length == 0) {
            return null;
        }
        OfflineSourceItem offlineSourceItem = OfflineSourceItem.fromSourceItem(sourceItem);
        offlineSourceItem.setDirectory(new File(path));
        offlineSourceItem.setCacheFile(getCacheDir());
        offlineSourceItem.setRestrictToOffline(true);
        byte[] license = licenseStore.readDrmLicense();
        if (license != null) {
            try {
                // Expiry is judged by the license seconds alone. A pair of (0, 3600) still throws,
                // even though playback seconds remain.
                if (getLicenseDurationRemaining(license).first <= 0) {
                    throw new DrmLicenseKeyExpiredException("The offline DRM license has expired");
                }
            } catch (UnsupportedDrmException e) {
                // Wrapped because this method declares only IOException and the expired-license
                // exception.
                throw new IOException(e);
            }
            offlineSourceItem.setDrmId(license);
        }
        return offlineSourceItem;
    }

    private DownloadHandlerBase getController() {
        if (controller == null) {
            // Chooses the handler by source type: DASH, HLS and Smooth get their own handlers, and
            // every other type is treated as progressive.
            switch (sourceItem.getType()) {
                case DASH:
                    controller = new DashDownloadHandler(this, userAgent, context);
                    break;
                case HLS:
                    controller = new HlsDownloadHandler(this, userAgent, context);
                    break;
                case SMOOTH:
                    controller = new SmoothOfflineManager(this, userAgent, context);
                    break;
                default:
                    controller = new ProgressiveDownloadHandler(this, userAgent, context);
            }
            // The callback is set right after creation, so handler events reach the listener from
            // the first download on.
            controller.setListener(downloadCallback);
            // The manager is fetched with this content as its configuration, and the task listener
            // is added once for each handler created.
            downloadManager = OfflineDownloadManager.getInstance(userAgent).getDownloadManager(this);
            downloadManager.addListener(taskListener);
        }
        return controller;
    }

    /**
     * Runs the action on the main thread once the handler is prepared; if preparing fails, the
     * handler reports the error instead.
     */
    private void whenPrepared(final Runnable action) {
        // Creating the handler first means the poll below reads a handler that exists, unless
        // release runs in between.
        getController();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Content released while the poll was queued: stop polling and drop the action.
                if (controller == null) {
                    return;
                }
                // The poll runs the action once the handler is prepared, and otherwise retries
                // every 50 ms until preparing fails. For example, if the handler is ready at 120
                // ms, checks run near 0, 50, 100 and 150 ms, and the action runs at the fourth.
                if (controller.isPrepared()) {
                    action.run();
                } else if (!controller.isPrepareFailed()) {
                    mainHandler.postDelayed(this, PREPARE_POLL_MS);
                }
            }
        });
    }

    private void checkConnection() throws NoConnectionException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network are both treated as
        // no connection.
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NoConnectionException("No network connection");
        }
    }

    /**
     * Maps ExoPlayer's UnsupportedDrmException to the player's own exception, keeping the reason
     * code in the message.
     */
    private Pair<Long, Long> getLicenseDurationRemaining(byte[] license) throws UnsupportedDrmException {
        try {
            return createLicenseHelper().getLicenseDurationRemainingSec(license);
        } catch (com.google.android.exoplayer2.drm.UnsupportedDrmException e) {
            throw new UnsupportedDrmException("Widevine is not supported: " + e.reason);
        }
    }

    private OfflineLicenseHelper<FrameworkMediaCrypto> createLicenseHelper()
            throws com.google.android.exoplayer2.drm.UnsupportedDrmException {
        // Only a Widevine configuration is looked up. Without one, the helper cannot be built and
        // the unsupported-scheme reason is thrown.
        DRMConfiguration drmConfiguration = sourceItem.getDrmConfiguration(WidevineConfiguration.UUID);
        if (drmConfiguration == null) {
            throw new com.google.android.exoplayer2.drm.UnsupportedDrmException(
                    com.google.android.exoplayer2.drm.UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        HttpDataSourceFactory dataSourceFactory = new HttpDataSourceFactory(userAgent, null);
        // The configuration's HTTP headers become default request properties, so every license
        // request made through this helper carries them.
        if (drmConfiguration.getHttpHeaders() != null) {
            for (Map.Entry<String, String> header : drmConfiguration.getHttpHeaders().entrySet()) {
                dataSourceFactory.setDefaultRequestProperty(header.getKey(), header.getValue());
            }
        }
        return OfflineLicenseHelper.newWidevineInstance(drmConfiguration.getLicenseUrl(), dataSourceFactory);
    }

    private void reportError(final int code, final String... params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A code of 3 with params ("a", "b") gives "Offline error 3: a, b". With no
                // params, it gives just "Offline error 3".
                String message = "Offline error " + code + (params.length == 0 ? "" : ": " + TextUtils.join(", ", params));
                listener.onError(sourceItem, new ErrorEvent(code, message));
            }
        });
    }

    /**
     * Records the tracks of a finished task of this content in the track state file: a download
     * adds its tracks, a removal drops its tracks, and a removal of all tracks drops every entry
     * and the files.
     */
    private void recordTrackStates(DownloadAction action) throws IOException {
        // The whole file is read, changed in memory and written back in one go.
        TrackStateStore stateStore = new TrackStateStore(getTrackStateFile());
        List<TrackStateEntry> entries = new ArrayList<>(Arrays.asList(stateStore.read(TrackType.ALL)));
        List<SerializableKey> keys = getKeys(action);
        // A removal without keys means remove everything: either a progressive removal or a keyed
        // removal with an empty key list.
        if (action.isRemoveAction && keys.isEmpty()) {
            entries.clear();
            removeFiles();
        }
        // For each key, existing matching entries are dropped first, and a completed entry is
        // added back only for downloads. Downloading an already recorded key therefore leaves
        // exactly one entry for it, while removing [k1] drops only k1's entries.
        for (SerializableKey key : keys) {
            for (Iterator<TrackStateEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
                if (isSameKey(iterator.next().getKey(), key)) {
                    iterator.remove();
                }
            }
            if (!action.isRemoveAction) {
                entries.add(new TrackStateEntry(key, DownloadManager.TaskState.STATE_COMPLETED, false));
            }
        }
        stateStore.write(entries.toArray(new TrackStateEntry[0]));
    }

    @SuppressWarnings("unchecked")
    private static List<SerializableKey> getKeys(DownloadAction action) {
        // Segmented actions convert their keys through the helper of their format. Any other
        // action is treated as progressive: a single ProgressiveTrackKey for a download, and an
        // empty list for a removal, which recordTrackStates reads as remove-all.
        if (action instanceof DashDownloadAction) {
            return DashTrackDownloadHelper.toOfflineTrackKeys(((DashDownloadAction) action).keys);
        } else if (action instanceof HlsDownloadAction) {
            return HlsTrackDownloadHelper.toOfflineTrackKeys(((HlsDownloadAction) action).keys);
        } else if (action instanceof SsDownloadAction) {
            return SsTrackDownloadHelper.toOfflineTrackKeys(((SsDownloadAction) action).keys);
        }
        return action.isRemoveAction ? Collections.<SerializableKey>emptyList()
                : Collections.<SerializableKey>singletonList(new ProgressiveTrackKey());
    }

    @SuppressWarnings("unchecked")
    private static boolean isSameKey(SerializableKey a, SerializableKey b) {
        // The classes are compared first so compareTo only ever runs between keys of the same
        // type.
        return a.getClass() == b.getClass() && a.compareTo(b) == 0;
    }

    /**
     * Deletes the license and the cached files. The action file goes once the download manager
     * has no task left to keep in it.
     */
    private void removeFiles() throws IOException {
        licenseStore.writeDrmLicense(null);
        FileUtils.deleteQuietly(getCacheDir());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // While the manager still holds tasks, the action file is kept, since it stores
                // them.
                if (downloadManager.getTaskCount() == 0) {
                    FileUtils.deleteQuietly(getActionFile());
                }
            }
        });
    }

    private final transient DownloadManager.Listener taskListener = new DownloadManager.Listener() {
        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
            // Only completed tasks whose URI matches this content's handler are recorded. Tasks of
            // other content, and everything after release, are ignored.
            if (taskState.state != DownloadManager.TaskState.STATE_COMPLETED
                    || controller == null || !taskState.action.uri.equals(controller.getUri())) {
                return;
            }
            try {
                recordTrackStates(taskState.action);
            } catch (IOException e) {
                // A failure to read or write the track state file is reported as a file access
                // error, with the file's path as the parameter.
                reportError(ErrorCodes.FILE_ACCESS, getTrackStateFile().getAbsolutePath());
            }
        }

        @Override
        public void onInitialized(DownloadManager downloadManager) {
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
        }
    };

    /**
     * Hands the handler's events, which come from several threads, to the listener on the main
     * thread.
     */
    private final transient DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onPaused() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuspended(sourceItem);
                }
            });
        }

        @Override
        public void onProgress(final float progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(sourceItem, progress);
                }
            });
        }

        @Override
        public void onError(int errorCode, String... errorMsgParams) {
            // Errors go through reportError, which posts them to the main thread like the other
            // events.
            reportError(errorCode, errorMsgParams);
        }

        @Override
        public void onResumed() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResumed(sourceItem);
                }
            });
        }

        @Override
        public void onCompleted() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Released content reports nothing. Options are sent only if the handler is
                    // prepared, and null otherwise.
                    if (controller != null) {
                        listener.onCompleted(sourceItem, controller.isPrepared() ? controller.getCurrentOptions() : null);
                    }
                }
            });
        }

        @Override
        public void onChanged() {
            // The states reach the listener with the options of onCompleted and onOptionsAvailable.
        }
    };
}
