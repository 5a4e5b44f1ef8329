/*
 * Describes a Smooth Streaming download or removal of chosen tracks and restores such actions from
 * a stream through DESERIALIZER. The keys are stored sorted even for a removal, so
 * createDownloader can hand them to an SsRemovalDownloader that deletes just those tracks'
 * segments.
 */
package com.bitmovin.player.smoothstreaming.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SsKeyedDownloadAction extends SsDownloadAction {
    public static final Deserializer DESERIALIZER = new SegmentDownloadActionDeserializer("ss", 0) {
        @Override
        protected Object readKey(DataInputStream input) throws IOException {
            return readStreamKey(input);
        }

        protected StreamKey readStreamKey(DataInputStream input) throws IOException {
            // Reads two ints in stream order, the stream element index and then the track index;
            // for example 1 then 3 gives StreamKey(1,3).
            return new StreamKey(input.readInt(), input.readInt());
        }

        @Override
        protected DownloadAction createDownloadAction(Uri uri, boolean removeAction, byte[] data, List keys) {
            return new SsKeyedDownloadAction(uri, removeAction, data, keys);
        }
    };

    public SsKeyedDownloadAction(Uri uri, boolean removeAction, @Nullable byte[] data, List<StreamKey> streamKeys) {
        // A removal passes no keys to the base class. The assignment below then stores a sorted,
        // unmodifiable copy of all streamKeys, which createDownloader forwards. A null list throws
        // when it is copied.
        super(uri, removeAction, data, removeAction ? Collections.emptyList() : streamKeys);
        List<StreamKey> keysList = new ArrayList<>(streamKeys);
        Collections.sort(keysList);
        this.keys = Collections.unmodifiableList(keysList);
    }

    @Override
    protected SsDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new SsRemovalDownloader(uri, keys, constructorHelper);
    }
}
