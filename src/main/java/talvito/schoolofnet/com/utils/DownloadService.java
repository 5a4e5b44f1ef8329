package talvito.schoolofnet.com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.IllegalOperationException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.google.android.exoplayer2.util.Util;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.DownloadStatus;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.models.Video;

/**
 * Downloads videos for offline use, one at a time in the order they were queued, and deletes
 * them on request. Every OfflineContentManager it makes reports to it; it keeps the stored
 * download state and passes each callback on, on the main thread, to the screen set as listener.
 * Screens call it from worker threads too, so the queues are guarded by this object's lock.
 */
public class DownloadService implements OfflineContentManagerListener {

    /**
     * Set once by CourseApplication at start-up.
     */
    public static DownloadService instance;
    /**
     * Each video is stored under this folder in a subfolder named by its id, both for download and
     * for delete.
     */
    public static File offlineFolder;
    /**
     * The user agent the offline managers download with.
     */
    public static String userAgent;

    /**
     * One screen at a time. Callbacks arriving while this is null are dropped.
     */
    public OfflineContentManagerListener listener;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the deletes one after another, in request order and off the main
     * thread.
     */
    private final ExecutorService deleter = Executors.newSingleThreadExecutor();

    /**
     * Videos waiting to download; the first one is downloading and stays queued until it ends.
     */
    private final List<Video> queue = new ArrayList<>();
    /**
     * Videos whose delete is pending. Each one leaves the list when its delete has run.
     */
    private final List<Video> deleteQueue = new ArrayList<>();
    /**
     * The downloading video while its options are awaited; other options reports are only passed
     * on.
     */
    private Video awaitingOptions;

    public DownloadService(Context context, File folder) {
        this.context = context.getApplicationContext();
        offlineFolder = folder;
        userAgent = Util.getUserAgent(this.context, this.context.getPackageName());
    }

    public synchronized boolean isEnqueue(Video video) {
        // Matched by id, so a different Video object with the same id counts as queued.
        return indexOf(queue, video.id) >= 0;
    }

    public synchronized boolean isInDeleteQueue(Video video) {
        return indexOf(deleteQueue, video.id) >= 0;
    }

    public void enqueue(Video video) {
        synchronized (this) {
            // A video already queued is ignored.
            if (isEnqueue(video)) return;
            queue.add(video);
            // Another download is running. This one waits until finish starts it.
            if (queue.size() > 1) return;
        }
        start(video);
    }

    public synchronized void deleteEnqueue(final Video video) {
        // A video whose delete is already pending is not queued twice.
        if (isInDeleteQueue(video)) return;
        deleteQueue.add(video);
        deleter.execute(new Runnable() {
            @Override
            public void run() {
                delete(video);
            }
        });
    }

    /**
     * Drops every download record and file of the session, at logout.
     */
    public synchronized void cleanDB() {
        // Only the head of the queue is downloading, so only its manager is suspended.
        if (!queue.isEmpty() && queue.get(0).getOfflineContentManager() != null) {
            queue.get(0).getOfflineContentManager().suspend();
        }
        queue.clear();
        // A pending options reply for the dropped download will no longer start anything.
        awaitingOptions = null;

        // All three tables are emptied in one transaction.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Video.class).findAll().deleteAllFromRealm();
        realm.where(Course.class).findAll().deleteAllFromRealm();
        realm.where(Ponto.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

        // Files go after the records. The folder itself is kept.
        deleteContents(offlineFolder);
    }

    public static boolean isDownloading(OfflineContentOptions options) {
        if (options == null) return false;
        for (OfflineOptionEntry entry : Utilities.getAsOneList(options)) {
            if (entry.getState() == OfflineOptionEntryState.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when something is on disk and nothing is still downloading.
     */
    public static boolean hasDownloaded(OfflineContentOptions options) {
        // Anything still downloading makes this false, even if other entries are already on disk.
        if (options == null || isDownloading(options)) return false;
        for (OfflineOptionEntry entry : Utilities.getAsOneList(options)) {
            if (entry.getState() == OfflineOptionEntryState.DOWNLOADED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called without the lock held, since the manager may report back from another thread while
     * this runs.
     */
    private void start(Video video) {
        video.setDownloadStatus(DownloadStatus.DOWNLOADING);
        OfflineManager.instance.updateDownloadStatus(video);
        OfflineContentManager manager = managerFor(video);
        synchronized (this) {
            // Set before getOptions, so a reply arriving on another thread is recognised as the
            // one to start.
            awaitingOptions = video;
        }
        manager.getOptions();
    }

    /**
     * A manager that reports here, set on the video so the screens reach the same one. It works on
     * the video's own SourceItem, which the screens compare by reference.
     */
    private OfflineContentManager managerFor(Video video) {
        if (video.getSourceItem() == null) {
            // Created only once, because the screens and current() compare the SourceItem by
            // reference.
            video.initSourceItem();
        }
        OfflineContentManager manager = OfflineContentManager.getOfflineContentManager(video.getSourceItem(),
                userAgent, new File(offlineFolder, video.id).getPath(), this, context);
        video.setOfflineContentManager(manager);
        return manager;
    }

    private void download(Video video, OfflineContentOptions options) {
        boolean marked = false;
        for (OfflineOptionEntry entry : Utilities.getAsOneList(options)) {
            try {
                // An entry that cannot take DOWNLOAD throws and is skipped. The others are still
                // marked.
                entry.setAction(OfflineOptionEntryAction.DOWNLOAD);
                marked = true;
            } catch (IllegalOperationException e) {
                // already downloaded or downloading
            }
        }
        try {
            // process is called only when at least one entry was marked.
            if (marked) {
                video.getOfflineContentManager().process(options);
                return;
            }
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
        // Nothing left to fetch, or no way to fetch it: the screen hears that this one ended.
        finish(video, options);
        forwardCompleted(video.getSourceItem(), options);
    }

    /**
     * Records how the current download ended and starts the next one.
     */
    private void finish(Video video, OfflineContentOptions options) {
        if (options != null) {
            // Null options (after an error) keep the options the video already had.
            video.setOfflineContentOptions(options);
        }
        video.shouldShowDownloadUI = false;
        // With null options, hasDownloaded is false, so the video goes back to AVAILABLE.
        video.setDownloadStatus(hasDownloaded(options) ? DownloadStatus.DOWNLOADED : DownloadStatus.AVAILABLE);
        OfflineManager.instance.updateDownloadStatus(video);

        Video next;
        synchronized (this) {
            // Removing the ended video makes the next one the head. The next one is started
            // outside the lock.
            queue.remove(video);
            awaitingOptions = null;
            next = queue.isEmpty() ? null : queue.get(0);
        }
        if (next != null) {
            start(next);
        }
    }

    private void delete(Video video) {
        OfflineContentManager manager = managerFor(video);
        // This runs on the deleter thread, never on the main thread.
        manager.deleteAll();
        video.setDownloadProgress(0);
        video.setDownloadStatus(DownloadStatus.AVAILABLE);
        OfflineManager.instance.updateDownloadStatus(video);
        synchronized (this) {
            // Removed before getOptions, so isInDeleteQueue is already false when the fresh
            // options arrive.
            deleteQueue.remove(video);
        }
        // The fresh options reach the screen through onOptionsAvailable.
        manager.getOptions();
    }

    /**
     * The downloading video when the report is about it; a report with no source can only be
     * about the one download in progress.
     */
    private synchronized Video current(SourceItem sourceItem) {
        if (queue.isEmpty()) return null;
        Video video = queue.get(0);
        // The report matches either by the same SourceItem object or by a description equal to the
        // video id.
        if (sourceItem == null || sourceItem == video.getSourceItem() || video.id.equals(sourceItem.getDescription())) {
            return video;
        }
        return null;
    }

    private static int indexOf(List<Video> videos, String id) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static void deleteContents(File folder) {
        // A missing folder or a plain file lists as null and ends the recursion. Children are
        // deleted before the file that holds them.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    @Override
    public void onOptionsAvailable(final SourceItem sourceItem, final OfflineContentOptions options) {
        Video video = current(sourceItem);
        boolean starting;
        synchronized (this) {
            // Only the reply to start()'s getOptions begins a download. Replies after a delete, or
            // to a screen's own request, are only passed on.
            starting = video != null && video == awaitingOptions;
            if (starting) awaitingOptions = null;
        }
        if (starting) {
            // The download is begun before the screen hears of these options.
            download(video, options);
        }
        // The listener is read when the post runs, so a screen set in the meantime gets the
        // report.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onOptionsAvailable(sourceItem, options);
            }
        });
    }

    @Override
    public void onProgress(final SourceItem sourceItem, final float progress) {
        Video video = current(sourceItem);
        if (video != null) {
            // Progress is stored only for the running download. Other reports are just passed on.
            video.setDownloadProgress(progress);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onProgress(sourceItem, progress);
            }
        });
    }

    @Override
    public void onCompleted(final SourceItem sourceItem, final OfflineContentOptions options) {
        Video video = current(sourceItem);
        if (video != null) {
            // The status is recorded and the next download started before the screen hears it
            // ended.
            finish(video, options);
        }
        forwardCompleted(sourceItem, options);
    }

    private void forwardCompleted(final SourceItem sourceItem, final OfflineContentOptions options) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCompleted(sourceItem, options);
            }
        });
    }

    @Override
    public void onError(final SourceItem sourceItem, final ErrorEvent errorEvent) {
        Video video = current(sourceItem);
        if (video != null) {
            // The ended download goes back to AVAILABLE and the next queued one starts.
            finish(video, null);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(sourceItem, errorEvent);
            }
        });
    }

    @Override
    public void onSuspended(final SourceItem sourceItem) {
        // Suspend and resume leave the queue as it is.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSuspended(sourceItem);
            }
        });
    }

    @Override
    public void onResumed(final SourceItem sourceItem) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResumed(sourceItem);
            }
        });
    }

    @Override
    public void onDrmLicenseUpdated(final SourceItem sourceItem) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDrmLicenseUpdated(sourceItem);
            }
        });
    }
}
