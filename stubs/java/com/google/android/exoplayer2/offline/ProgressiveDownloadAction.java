// Stand-in for ExoPlayer 2.8: downloads or removes a single media file.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressiveDownloadAction extends DownloadAction {

    private static final String TYPE = "progressive";
    private static final int VERSION = 0;

    public static final Deserializer DESERIALIZER = new Deserializer(TYPE, VERSION) {
        @Override
        public ProgressiveDownloadAction readFromStream(int version, DataInputStream input) throws IOException {
            // Unlike ExoPlayer 2.8, no custom cache key is read after the data, which matches
            // writeToStream here, since it writes none.
            Uri uri = Uri.parse(input.readUTF());
            boolean isRemoveAction = input.readBoolean();
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            return new ProgressiveDownloadAction(uri, isRemoveAction, data);
        }
    };

    public ProgressiveDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data) {
        super(TYPE, VERSION, uri, isRemoveAction, data);
    }

    @Override
    protected void writeToStream(DataOutputStream output) throws IOException {
        output.writeUTF(uri.toString());
        output.writeBoolean(isRemoveAction);
        output.writeInt(data.length);
        output.write(data);
    }

    @Override
    protected ProgressiveDownloader createDownloader(DownloaderConstructorHelper constructorHelper) {
        return new ProgressiveDownloader(uri, constructorHelper);
    }
}
