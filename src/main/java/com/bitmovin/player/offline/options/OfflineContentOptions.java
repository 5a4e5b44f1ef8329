/*
 * Groups the video, audio and text entries of one offline content item. The lists are stored by
 * reference, and the getters return read-only views over them, so callers can set each entry's
 * action but cannot add or remove entries. clone copies every entry through its own clone, so
 * actions on a copy can be set apart from the original.
 */
package com.bitmovin.player.offline.options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OfflineContentOptions {

    private List<VideoOfflineOptionEntry> videoOptions;
    private List<AudioOfflineOptionEntry> audioOptions;
    private List<TextOfflineOptionEntry> textOptions;

    /**
     * A null list makes the matching getter throw NullPointerException from
     * Collections.unmodifiableList, and makes clone throw in cloneList's loop.
     */
    OfflineContentOptions(List<VideoOfflineOptionEntry> videoOptions, List<AudioOfflineOptionEntry> audioOptions, List<TextOfflineOptionEntry> textOptions) {
        this.videoOptions = videoOptions;
        this.audioOptions = audioOptions;
        this.textOptions = textOptions;
    }

    public List<VideoOfflineOptionEntry> getVideoOptions() {
        return Collections.unmodifiableList(videoOptions);
    }

    public List<AudioOfflineOptionEntry> getAudioOptions() {
        return Collections.unmodifiableList(audioOptions);
    }

    public List<TextOfflineOptionEntry> getTextOptions() {
        return Collections.unmodifiableList(textOptions);
    }

    @Override
    protected OfflineContentOptions clone() {
        List<VideoOfflineOptionEntry> clonedVideoOptions = cloneList(videoOptions);
        List<AudioOfflineOptionEntry> clonedAudioOptions = cloneList(audioOptions);
        List<TextOfflineOptionEntry> clonedTextOptions = cloneList(textOptions);

        return new OfflineContentOptions(clonedVideoOptions, clonedAudioOptions, clonedTextOptions);
    }

    @SuppressWarnings("unchecked")
    private <T extends OfflineOptionEntry> List<T> cloneList(List<T> list) {
        List<T> clonedList = new ArrayList<>();
        for (T entry: list) {
            clonedList.add((T)entry.clone());
        }
        return clonedList;
    }
}
