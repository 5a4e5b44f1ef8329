// Stand-in for ExoPlayer 2.8: downloads or removes DASH representations (opened: not final).
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class DashDownloadAction extends SegmentDownloadAction<RepresentationKey> {

    private static final String TYPE = "dash";
    private static final int VERSION = 0;

    public static final DownloadAction.Deserializer DESERIALIZER =
            new SegmentDownloadActionDeserializer<RepresentationKey>(TYPE, VERSION) {
                @Override
                protected RepresentationKey readKey(DataInputStream input) throws IOException {
                    return new RepresentationKey(input.readInt(), input.readInt(), input.readInt());
                }

                @Override
                protected DownloadAction createDownloadAction(Uri uri, boolean isRemoveAction, byte[] data,
                                                              List<RepresentationKey> keys) {
                    return new DashDownloadAction(uri, isRemoveAction, data, keys);
                }
            };

    public DashDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data, List<RepresentationKey> keys) {
        super(TYPE, VERSION, uri, isRemoveAction, data, keys);
    }

    @Override
    protected DashDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new DashDownloader(uri, keys, constructorHelper);
    }

    @Override
    protected void writeKey(DataOutputStream output, RepresentationKey key) throws IOException {
        output.writeInt(key.periodIndex);
        output.writeInt(key.adaptationSetIndex);
        output.writeInt(key.representationIndex);
    }
}
