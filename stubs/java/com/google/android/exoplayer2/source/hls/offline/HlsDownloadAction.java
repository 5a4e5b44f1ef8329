// Stand-in for ExoPlayer 2.8: downloads or removes HLS renditions (opened: not final).
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class HlsDownloadAction extends SegmentDownloadAction<RenditionKey> {

    private static final String TYPE = "hls";
    private static final int VERSION = 0;

    public static final DownloadAction.Deserializer DESERIALIZER =
            new SegmentDownloadActionDeserializer<RenditionKey>(TYPE, VERSION) {
                @Override
                protected RenditionKey readKey(DataInputStream input) throws IOException {
                    return new RenditionKey(input.readInt(), input.readInt());
                }

                @Override
                protected DownloadAction createDownloadAction(Uri uri, boolean isRemoveAction, byte[] data,
                                                              List<RenditionKey> keys) {
                    return new HlsDownloadAction(uri, isRemoveAction, data, keys);
                }
            };

    public HlsDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<RenditionKey> keys) {
        super(TYPE, VERSION, uri, isRemoveAction, data, keys);
    }

    @Override
    protected HlsDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new HlsDownloader(uri, keys, constructorHelper);
    }

    @Override
    protected void writeKey(DataOutputStream output, RenditionKey key) throws IOException {
        output.writeInt(key.type);
        output.writeInt(key.trackIndex);
    }
}
