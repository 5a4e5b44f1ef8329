/*
 * Describes a DASH download or removal of chosen representations and restores such actions from a
 * stream through DESERIALIZER. Its keys are kept sorted whatever the remove flag. createDownloader
 * passes them to a DashRemovalDownloader, so a removal deletes only the segments of those
 * representations.
 */
package com.bitmovin.player.dash.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.dash.offline.DashDownloader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashKeyedDownloadAction extends DashDownloadAction {

    public static final Deserializer DESERIALIZER = new SegmentDownloadActionDeserializer("dash", 0) {
        @Override
        protected Object readKey(DataInputStream input) throws IOException {
            return readRepresentationKey(input);
        }

        protected RepresentationKey readRepresentationKey(DataInputStream input) throws IOException {
            // Arguments are evaluated left to right, so the stream holds the period index, then
            // the adaptation set index, then the representation index.
            return new RepresentationKey(input.readInt(), input.readInt(), input.readInt());
        }

        @Override
        protected DownloadAction createDownloadAction(Uri uri, boolean removeAction, byte[] data, List keys) {
            return new DashKeyedDownloadAction(uri, removeAction, data, keys);
        }
    };

    public DashKeyedDownloadAction(Uri uri, boolean removeAction, @Nullable byte[] data, List<RepresentationKey> keys) {
        // A removal hands the base class no keys. The next lines then store a sorted, unmodifiable
        // copy of all given keys, so (1,0,0),(0,2,1) becomes (0,2,1),(1,0,0). A null list throws
        // NullPointerException when it is copied.
        super(uri, removeAction, data, removeAction ? Collections.emptyList() : keys);
        List<RepresentationKey> keysList = new ArrayList<>(keys);
        Collections.sort(keysList);
        this.keys = Collections.unmodifiableList(keysList);
    }

    @Override
    protected DashDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new DashRemovalDownloader(uri, keys, constructorHelper);
    }
}
