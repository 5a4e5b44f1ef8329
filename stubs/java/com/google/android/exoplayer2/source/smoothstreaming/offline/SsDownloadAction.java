// Stand-in for ExoPlayer 2.8: downloads or removes SmoothStreaming tracks (opened: not final).
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class SsDownloadAction extends SegmentDownloadAction<StreamKey> {

    private static final String TYPE = "ss";
    private static final int VERSION = 0;

    public static final DownloadAction.Deserializer DESERIALIZER =
            new SegmentDownloadActionDeserializer<StreamKey>(TYPE, VERSION) {
                @Override
                protected StreamKey readKey(DataInputStream input) throws IOException {
                    return new StreamKey(input.readInt(), input.readInt());
                }

                @Override
                protected DownloadAction createDownloadAction(Uri uri, boolean isRemoveAction, byte[] data,
                                                              List<StreamKey> keys) {
                    return new SsDownloadAction(uri, isRemoveAction, data, keys);
                }
            };

    public SsDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<StreamKey> keys) {
        super(TYPE, VERSION, uri, isRemoveAction, data, keys);
    }

    @Override
    protected SsDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new SsDownloader(uri, keys, constructorHelper);
    }

    @Override
    protected void writeKey(DataOutputStream output, StreamKey key) throws IOException {
        output.writeInt(key.streamElementIndex);
        output.writeInt(key.trackIndex);
    }
}
