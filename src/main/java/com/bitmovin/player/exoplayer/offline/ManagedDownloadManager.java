package com.bitmovin.player.exoplayer.offline;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;

import java.io.File;

/**
 * The {@link DownloadManager} of one offline content. The handlers queue a download of some tracks
 * and a keyed removal of others for the same media in one go, so a removal cancels the earlier
 * downloads of its media only when it removes every track; a keyed removal waits for them.
 */
public class ManagedDownloadManager extends DownloadManager {

    public ManagedDownloadManager(DownloaderConstructorHelper constructorHelper, File actionFile,
                                  DownloadAction.Deserializer... deserializers) {
        super(constructorHelper, actionFile, deserializers);
    }

    /**
     * A segment action with keys, which covers only some tracks, never cancels an earlier action.
     * Only a keyless segment action, which covers every track, or a non-segment action may cancel
     * one, and only where the superclass agrees.
     */
    @Override
    protected boolean cancels(DownloadAction action, DownloadAction earlier) {
        return super.cancels(action, earlier) && (!(action instanceof SegmentDownloadAction)
                || ((SegmentDownloadAction<?>) action).keys.isEmpty());
    }
}
