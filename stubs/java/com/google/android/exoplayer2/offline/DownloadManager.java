// Stand-in for ExoPlayer 2.8: runs download and remove actions as tasks on background threads, keeps
// the pending ones in an action file and tells listeners about their states (opened: not final,
// with a protected hook, cancels, deciding which earlier actions a new one cancels).
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.util.Assertions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadManager {

    /** Called on the thread the manager was made on. */
    public interface Listener {

        void onInitialized(DownloadManager downloadManager);

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        /** No task is running. */
        void onIdle(DownloadManager downloadManager);
    }

    /**
     * ExoPlayer's TaskState also carries the downloaded byte count and the error of a failed task,
     * and this stub keeps neither.
     */
    public static final class TaskState {

        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        public final int taskId;
        public final DownloadAction action;
        public final int state;
        /** -1 while unknown. */
        public final float downloadPercentage;

        private TaskState(int taskId, DownloadAction action, int state, float downloadPercentage) {
            this.taskId = taskId;
            this.action = action;
            this.state = state;
            this.downloadPercentage = downloadPercentage;
        }
    }

    private static final String TAG = "DownloadManager";
    /**
     * Fixed in this stub, while ExoPlayer's manager takes the simultaneous download limit and the
     * minimum retry count as constructor arguments, with defaults of 1 and 5.
     */
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 1;
    private static final int MAX_RETRY_COUNT = 5;

    private final DownloaderConstructorHelper downloaderConstructorHelper;
    private final ActionFile actionFile;
    private final DownloadAction.Deserializer[] deserializers;
    private final Handler handler;
    private final List<Task> tasks = new ArrayList<>();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private int nextTaskId;
    private boolean initialized;
    private boolean released;
    private boolean downloadsStopped = true;

    /** Queues the actions left in the action file; downloads start once startDownloads is called. */
    public DownloadManager(DownloaderConstructorHelper constructorHelper, File actionFile,
                           DownloadAction.Deserializer... deserializers) {
        Assertions.checkArgument(deserializers.length > 0);
        this.downloaderConstructorHelper = constructorHelper;
        this.actionFile = new ActionFile(actionFile);
        this.deserializers = deserializers;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // The action file is read here on the calling thread, while ExoPlayer's manager loads it
        // on its own file I/O thread and only then initializes.
        try {
            for (DownloadAction action : this.actionFile.load(deserializers)) {
                addTask(action);
            }
        } catch (IOException e) {
            Log.e(TAG, "Action file could not be read; its actions are dropped.", e);
        }
        handler.post(this::initialize);
    }

    private synchronized void initialize() {
        if (released) {
            return;
        }
        initialized = true;
        saveActions();
        for (Listener listener : listeners) {
            listener.onInitialized(this);
        }
        maybeStartTasks();
        maybeNotifyIdle();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void startDownloads() {
        Assertions.checkState(!released);
        if (downloadsStopped) {
            downloadsStopped = false;
            maybeStartTasks();
        }
    }

    /** Stops running downloads (they go back to the queue); removals go on. */
    public synchronized void stopDownloads() {
        Assertions.checkState(!released);
        if (!downloadsStopped) {
            downloadsStopped = true;
            for (Task task : tasks) {
                if (task.state == TaskState.STATE_STARTED && !task.action.isRemoveAction) {
                    task.interrupt(TaskState.STATE_QUEUED);
                }
            }
        }
    }

    /** Queues an action written by DownloadAction.serializeToStream; returns its task id. */
    public int handleAction(byte[] actionData) throws IOException {
        return handleAction(DownloadAction.deserializeFromStream(deserializers, new ByteArrayInputStream(actionData)));
    }

    /** Queues the action; returns its task id. */
    public synchronized int handleAction(DownloadAction action) {
        Assertions.checkState(!released);
        Task task = addTask(action);
        if (initialized) {
            saveActions();
            notifyTaskStateChanged(task);
            maybeStartTasks();
        }
        return task.id;
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    public synchronized TaskState[] getAllTaskStates() {
        TaskState[] states = new TaskState[tasks.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = tasks.get(i).getTaskState();
        }
        return states;
    }

    /** Whether no task is running. */
    public synchronized boolean isIdle() {
        if (!initialized) {
            return false;
        }
        for (Task task : tasks) {
            if (task.state == TaskState.STATE_STARTED) {
                return false;
            }
        }
        return true;
    }

    /** Stops the running tasks and waits for them; unfinished actions stay in the action file. */
    public void release() {
        List<Task> running = new ArrayList<>();
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            for (Task task : tasks) {
                if (task.state == TaskState.STATE_STARTED) {
                    task.interrupt(TaskState.STATE_QUEUED);
                    running.add(task);
                }
            }
        }
        for (Task task : running) {
            try {
                task.thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            saveActions();
        }
    }

    private Task addTask(DownloadAction action) {
        Task task = new Task(nextTaskId++, action);
        tasks.add(task);
        return task;
    }

    /**
     * Starts queued tasks in order: a task waits for every earlier task of the same media, and
     * downloads wait while stopped or while another download runs. A removal cancels the earlier
     * downloads of its media (see cancels).
     */
    private void maybeStartTasks() {
        if (!initialized || released) {
            return;
        }
        int runningDownloads = 0;
        for (Task task : tasks) {
            if (task.state == TaskState.STATE_STARTED && !task.action.isRemoveAction) {
                runningDownloads++;
            }
        }
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (task.state != TaskState.STATE_QUEUED) {
                continue;
            }
            DownloadAction action = task.action;
            boolean canStart = action.isRemoveAction
                    || (!downloadsStopped && runningDownloads < MAX_SIMULTANEOUS_DOWNLOADS);
            for (int j = 0; j < i; j++) {
                Task earlier = tasks.get(j);
                if (earlier.action.isSameMedia(action)) {
                    canStart = false;
                    if (cancels(action, earlier.action)) {
                        earlier.cancel();
                    }
                }
            }
            if (canStart) {
                task.start();
                if (!action.isRemoveAction) {
                    runningDownloads++;
                }
            }
        }
    }

    /** Whether a queued action cancels an earlier action of the same media: a removal cancels downloads. */
    protected boolean cancels(DownloadAction action, DownloadAction earlier) {
        return action.isRemoveAction && !earlier.isRemoveAction;
    }

    /** On the manager's thread, when a task's thread ended (or a queued task was canceled). */
    private synchronized void onTaskFinished(Task task, @Nullable Throwable error) {
        if (released) {
            return;
        }
        if (task.state == TaskState.STATE_STARTED) {
            if (error != null && task.interruptedState == -1) {
                Log.e(TAG, "Task " + task.id + " failed.", error);
            }
            task.state = error == null ? TaskState.STATE_COMPLETED
                    : task.interruptedState != -1 ? task.interruptedState : TaskState.STATE_FAILED;
            task.interruptedState = -1;
        }
        notifyTaskStateChanged(task);
        if (task.state != TaskState.STATE_QUEUED) {
            // Listeners have seen the final state; now the task goes.
            tasks.remove(task);
            saveActions();
        }
        maybeStartTasks();
        maybeNotifyIdle();
    }

    private void notifyTaskStateChanged(Task task) {
        TaskState taskState = task.getTaskState();
        for (Listener listener : listeners) {
            listener.onTaskStateChanged(this, taskState);
        }
    }

    private void maybeNotifyIdle() {
        if (isIdle()) {
            for (Listener listener : listeners) {
                listener.onIdle(this);
            }
        }
    }

    /**
     * Saving is synchronous, on whichever thread holds the lock, unlike ExoPlayer, which posts the
     * write to its file I/O thread.
     */
    private void saveActions() {
        DownloadAction[] actions = new DownloadAction[tasks.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = tasks.get(i).action;
        }
        try {
            actionFile.store(actions);
        } catch (IOException e) {
            Log.e(TAG, "Action file could not be written.", e);
        }
    }

    private final class Task implements Runnable {

        final int id;
        final DownloadAction action;
        volatile int state = TaskState.STATE_QUEUED;
        /** The state a running task takes when its thread ends with an error: queued (stopped) or canceled. */
        volatile int interruptedState = -1;
        @Nullable Downloader downloader;
        @Nullable Thread thread;

        Task(int id, DownloadAction action) {
            this.id = id;
            this.action = action;
        }

        TaskState getTaskState() {
            Downloader current = downloader;
            return new TaskState(id, action, state, current != null ? current.getDownloadPercentage() : -1);
        }

        void start() {
            state = TaskState.STATE_STARTED;
            downloader = action.createDownloader(downloaderConstructorHelper);
            thread = new Thread(this, "DownloadManager task " + id);
            thread.start();
            notifyTaskStateChanged(this);
        }

        void cancel() {
            if (state == TaskState.STATE_QUEUED) {
                state = TaskState.STATE_CANCELED;
                handler.post(() -> onTaskFinished(this, null));
            } else if (state == TaskState.STATE_STARTED) {
                interrupt(TaskState.STATE_CANCELED);
            }
        }

        void interrupt(int newState) {
            if (interruptedState == -1) {
                interruptedState = newState;
                downloader.cancel();
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            Throwable finalError = null;
            try {
                if (action.isRemoveAction) {
                    downloader.remove();
                } else {
                    int errorCount = 0;
                    while (true) {
                        try {
                            downloader.download();
                            break;
                        } catch (IOException e) {
                            if (interruptedState != -1 || ++errorCount > MAX_RETRY_COUNT) {
                                throw e;
                            }
                            // ExoPlayer waits (errorCount - 1) seconds, capped at five, and resets
                            // the count whenever the downloaded byte count has grown since the
                            // last error, while here the first wait is one second and the count
                            // never resets.
                            Thread.sleep(Math.min(errorCount * 1000L, 5000L));
                        }
                    }
                }
            } catch (Throwable e) {
                finalError = e;
            }
            final Throwable error = finalError;
            handler.post(() -> onTaskFinished(this, error));
        }
    }
}
