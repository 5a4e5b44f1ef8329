/*
 * Keeps one process-wide registry with one DownloadManager per offline content, keyed by the
 * content's absolute path. Each manager is created on first request, using the cache for the
 * content's cache directory and the content's action file. Listeners added here are remembered,
 * attached to every manager that already exists, and attached to each manager created later.
 * Removing a listener detaches it from all managers. Start, stop, idle check, task count and task
 * states each loop over every registered manager and combine the results.
 */
package com.bitmovin.player.offline.download;

import com.bitmovin.player.exoplayer.offline.ManagedDownloadManager;
import com.bitmovin.player.network.datasource.HttpDataSourceFactory;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.TrackType;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages all {@link DownloadManager}.
 *
 * There can only be one {@link DownloadManager} instance per offline content file.
 */
public class OfflineDownloadManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile OfflineDownloadManager instance;

    private String userAgent;

    /**
     * Keys come from getFile, so a relative and an absolute path naming the same location share
     * one manager.
     */
    private Map<File, DownloadManager> downloadManagers = new HashMap<>();
    private Set<DownloadManager.Listener> listeners;

    /**
     * The user agent only takes effect on the first call; later calls return the existing instance
     * and ignore the argument.
     */
    public static OfflineDownloadManager getInstance(String userAgent) {
        if (instance == null) {
            synchronized (OfflineDownloadManager.class) {
                if (instance == null) {
                    instance = new OfflineDownloadManager(userAgent);
                }
            }
        }

        return instance;
    }

    private OfflineDownloadManager(String userAgent) {
        this.userAgent = userAgent;
        this.listeners = new HashSet<>();
    }

    public void stopAll() {
        for (DownloadManager downloadManager : downloadManagers.values()) {
            downloadManager.stopDownloads();
        }
    }

    public void startAll() {
        for (DownloadManager downloadManager : downloadManagers.values()) {
            downloadManager.startDownloads();
        }
    }

    /**
     * With no managers registered the loop never runs and the result is true.
     */
    public boolean allIdle() {
        for (DownloadManager downloadManager : downloadManagers.values()) {
            if (!downloadManager.isIdle()) {
                return false;
            }
        }
        return true;
    }

    public int getTaskCount() {
        int count = 0;
        for (DownloadManager downloadManager : downloadManagers.values()) {
            count += downloadManager.getTaskCount();
        }

        return count;
    }

    /**
     * States are concatenated in the map's iteration order, which HashMap does not define, so
     * callers should not rely on their order.
     */
    public DownloadManager.TaskState[] getAllTaskStates() {
        List<DownloadManager.TaskState> taskStates = new ArrayList<>();
        for (DownloadManager downloadManager : downloadManagers.values()) {
            taskStates.addAll(Arrays.asList(downloadManager.getAllTaskStates()));
        }

        return taskStates.toArray(new DownloadManager.TaskState[taskStates.size()]);
    }

    /**
     * A miss creates and stores the manager first, so the later get always finds an entry for this
     * key.
     */
    public DownloadManager getDownloadManager(OfflineContent offlineContent) {
        File key = getFile(offlineContent);
        if (!this.downloadManagers.containsKey(key)) {
            createDownloadManager(offlineContent);
        }

        return this.downloadManagers.get(key);
    }

    public void addListener(DownloadManager.Listener listener) {
        listeners.add(listener);
        addListenerToAll(listener);
    }

    public void removeListener(DownloadManager.Listener listener) {
        listeners.remove(listener);
        removeListenerFromAll(listener);
    }

    private void createDownloadManager(OfflineContent offlineContent) {
        SimpleCache cache = SimpleCacheProvider.getInstance().getCache(offlineContent.getCacheDir());

        DownloadManager downloadManager = new ManagedDownloadManager(
            new DownloaderConstructorHelper(cache, new HttpDataSourceFactory(userAgent, null)),
            offlineContent.getActionFile(),
            TrackType.DEFAULT);

        // Listeners registered before this manager existed are attached here, so every listener in
        // the set is on every manager.
        downloadManagers.put(getFile(offlineContent), downloadManager);
        for (DownloadManager.Listener listener : listeners) {
            downloadManager.addListener(listener);
        }
    }

    private void addListenerToAll(DownloadManager.Listener listener) {
        for (DownloadManager downloadManager : downloadManagers.values()) {
            downloadManager.addListener(listener);
        }
    }

    private void removeListenerFromAll(DownloadManager.Listener listener) {
        for (DownloadManager downloadManager : downloadManagers.values()) {
            downloadManager.removeListener(listener);
        }
    }

    /**
     * getAbsoluteFile resolves a relative path against the working directory but does not resolve
     * "..", so such paths can still yield different keys.
     */
    private static File getFile(OfflineContent offlineContent) {
        return new File(offlineContent.getPath()).getAbsoluteFile();
    }
}
