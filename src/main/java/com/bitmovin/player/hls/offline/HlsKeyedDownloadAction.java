/*
 * Describes an HLS download or removal of chosen renditions and restores such actions from a
 * stream through DESERIALIZER. The keys stay sorted even for a removal. createDownloader hands
 * them to an HlsRemovalDownloader, which then deletes only the segments of those renditions.
 */
package com.bitmovin.player.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HlsKeyedDownloadAction extends HlsDownloadAction {

    public static final Deserializer DESERIALIZER = new SegmentDownloadActionDeserializer("hls", 0) {
        @Override
        protected Object readKey(DataInputStream input) throws IOException {
            return readRenditionKey(input);
        }

        protected RenditionKey readRenditionKey(DataInputStream input) throws IOException {
            // The stream stores the rendition type first, then the track index within that type.
            int type = input.readInt();
            int trackIndex = input.readInt();
            return new RenditionKey(type, trackIndex);
        }

        @Override
        protected DownloadAction createDownloadAction(Uri uri, boolean removeAction, byte[] data, List keys) {
            return new HlsKeyedDownloadAction(uri, removeAction, data, keys);
        }
    };

    public HlsKeyedDownloadAction(Uri uri, boolean removeAction, @Nullable byte[] data, List<RenditionKey> keys) {
        // For a removal the base class receives an empty list. The keys field is then overwritten
        // with a sorted, unmodifiable copy of every given key, so createDownloader still sees
        // them. Passing null fails with NullPointerException when the list is copied.
        super(uri, removeAction, data, removeAction ? Collections.emptyList() : keys);
        List<RenditionKey> keysList = new ArrayList<>(keys);
        Collections.sort(keysList);
        this.keys = Collections.unmodifiableList(keysList);
    }

    @Override
    protected HlsDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new HlsRemovalDownloader(uri, keys, constructorHelper);
    }
}
