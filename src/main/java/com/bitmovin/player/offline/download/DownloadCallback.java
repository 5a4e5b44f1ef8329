package com.bitmovin.player.offline.download;

/**
 * Receives the events of a {@link DownloadController}.
 */
public interface DownloadCallback {
    /**
     * notify this when download paused.
     */
    void onPaused();

    /**
     * notify this when process in progress
     * @param progress
     */
    void onProgress(float progress);

    /**
     * notify this when error occurs.
     * @param errorCode
     * @param errorMsgParams
     */
    void onError(int errorCode, String ... errorMsgParams);

    /**
     * notify this when download resumed
     */
    void onResumed();

    /**
     * notify this when download was completed
     */
    void onCompleted();

    /**
     * notify this when the states of the offline options have changed.
     */
    void onChanged();
}
