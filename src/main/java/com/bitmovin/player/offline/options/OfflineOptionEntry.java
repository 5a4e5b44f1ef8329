/*
 * Base for one offline track choice. It holds fixed description fields, the track key, the state
 * the track is in, and a requested action that is checked against that state. setAction refuses a
 * request that repeats or contradicts the state. clone is left to subclasses so that option lists
 * can be copied entry by entry.
 */
package com.bitmovin.player.offline.options;

import com.bitmovin.player.IllegalOperationException;
import com.google.android.exoplayer2.offline.TrackKey;

public abstract class OfflineOptionEntry {
    private final String id;
    private final int bitrate;
    private final String mimeType;
    private final String codecs;
    private final String language;
    private TrackKey trackKey;
    private OfflineOptionEntryState state;
    /**
     * The requested action. It is transient, so serializers that honor the keyword leave it out.
     * No constructor sets it, so every entry starts with null.
     */
    private transient OfflineOptionEntryAction action;

    OfflineOptionEntry(String id, int bitrate, String mimeType, String codecs, String language, TrackKey trackKey, OfflineOptionEntryState state) {
        this.id = id;
        this.bitrate = bitrate;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.language = language;
        this.trackKey = trackKey;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCodecs() {
        return codecs;
    }

    public String getLanguage() {
        return language;
    }

    public OfflineOptionEntryState getState() {
        return state;
    }

    public OfflineOptionEntryAction getAction() {
        return action;
    }

    /**
     * Package-private; code in other packages reaches it through
     * OfflineOptionEntryFactory.getTrackKey.
     */
    TrackKey getTrackKey() {
        return trackKey;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public void setAction(OfflineOptionEntryAction action) throws IllegalOperationException {
        if (action == null) {
            this.action = null;
            return;
        }
        switch (state) {
            case DOWNLOADED:
                if (action == OfflineOptionEntryAction.DOWNLOAD) {
                    throw new IllegalOperationException("It is not possible to download an already downloaded asset");
                }
                break;
            case DOWNLOADING:
                if (action == OfflineOptionEntryAction.DOWNLOAD) {
                    throw new IllegalOperationException("It is not possible to download an asset that is already being downloaded");
                }
                break;
            case NOT_DOWNLOADED:
                if (action == OfflineOptionEntryAction.DELETE) {
                    throw new IllegalOperationException("It is not possible to delete an not downloaded asset");
                }
                break;
            case DELETING:
                if (action == OfflineOptionEntryAction.DELETE) {
                    throw new IllegalOperationException("It is not possible to delete an asset that is already being deleted");
                }
                break;

        }

        this.action = action;
    }

    @Override
    protected abstract Object clone();
}
