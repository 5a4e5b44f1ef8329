/*
 * Reports the average download percentage of a set of tracked task ids on one DownloadManager to a
 * listener, repeating every intervalMs while running. A listener attached in the constructor
 * watches task state changes. When a tracked task completes, it moves the id out of the tracked
 * list and into completedCount, so the task still counts as 100 percent after it stops being
 * tracked. start reports at once and then reposts itself through the main-thread Handler. stop
 * cancels the pending post, and reset also clears tracked ids and the completed count.
 */
package com.bitmovin.player.offline.download;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.util.PlayerUtils;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the combined download progress of a set of tasks and reports it periodically on the main thread.
 */
public class ProgressTracker implements Runnable {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    private DownloadManager downloadManager;
    /**
     * Bound to the main looper, so periodic runs and dispatched progress both execute on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMs;

    private boolean running;

    private DownloadManager.Listener taskListener = new DownloadManager.Listener() {
        @Override
        public void onInitialized(DownloadManager downloadManager) {

        }

        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
            if (!trackedTaskIds.contains(taskState.taskId)) {
                return;
            }

            if (taskState.state == DownloadManager.TaskState.STATE_COMPLETED) {
                // remove returns true only once, so a task reported as completed twice is counted
                // once. The Integer cast selects remove(Object) rather than remove(int index).
                if (trackedTaskIds.remove((Integer) taskState.taskId)) {
                    completedCount++;
                }
            }
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {

        }
    };

    /**
     * Only ids in this list are averaged in notifyProgress; completed ones are moved out and
     * counted in completedCount instead.
     */
    private List<Integer> trackedTaskIds = new CopyOnWriteArrayList<>();

    private int completedCount;
    private ProgressListener progressListener;

    public ProgressTracker(DownloadManager downloadManager, long intervalMs) {
        this.downloadManager = downloadManager;
        this.intervalMs = intervalMs;

        this.downloadManager.addListener(this.taskListener);
    }

    public void start() {
        this.running = true;
        notifyProgress();
    }

    public void stop() {
        this.running = false;
        this.handler.removeCallbacks(this);
    }

    public void track(int taskId) {
        if (this.trackedTaskIds.contains(taskId)) {
            return;
        }

        this.trackedTaskIds.add(taskId);
    }

    public void untrack(int taskId) {
        if (!this.trackedTaskIds.contains(taskId)) {
            return;
        }

        // Integer.valueOf makes this remove the value, not the element at that index.
        this.trackedTaskIds.remove(Integer.valueOf(taskId));
    }

    public boolean hasTrackedTasks() {
        return this.trackedTaskIds.size() > 0;
    }

    public void reset() {
        stop();
        this.trackedTaskIds.clear();
        this.completedCount = 0;
    }

    public void notifyProgress() {
        double progressSum = 0;

        // completed tasks are no longer tracked and count as 100 percent each
        int completed = this.completedCount;
        // Example: 2 completed, plus tracked tasks at 50 and at -1. The sum is 200 + 50 + 0 = 250
        // over a divisor of 4, giving 62.5. The completed variable is reused as that divisor.
        double completedPercent = completed * 100;
        DownloadManager.TaskState[] taskStates = this.downloadManager.getAllTaskStates();

        progressSum += completedPercent;

        double percentage;
        for (DownloadManager.TaskState taskState : taskStates) {
            if (!this.trackedTaskIds.contains(taskState.taskId)) {
                continue;
            }

            completed++;
            // Negative percentages count as 0 but still add to the divisor. Tracked ids absent
            // from the task states add nothing.
            percentage = taskState.downloadPercentage < 0 ? 0.0f : taskState.downloadPercentage;

            progressSum += percentage;
        }

        // With nothing completed and no tracked task present, this avoids dividing by zero and
        // reports 0.
        if (completed != 0) {
            percentage = progressSum / completed;
        } else {
            percentage = 0;
        }

        dispatchProgress((float) percentage);

        if (this.running) {
            // Removing first keeps at most one pending callback, so calling notifyProgress
            // directly while running does not double the report rate.
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, this.intervalMs);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void run() {
        notifyProgress();
    }

    /**
     * The listener field is read when the runnable executes, so a listener cleared in between
     * receives nothing.
     */
    private void dispatchProgress(final float progress) {
        PlayerUtils.postOrRun(this.handler, new Runnable() {
            public void run() {
                if (ProgressTracker.this.progressListener != null) {
                    ProgressTracker.this.progressListener.onProgress(progress);
                }
            }
        });

    }
}
