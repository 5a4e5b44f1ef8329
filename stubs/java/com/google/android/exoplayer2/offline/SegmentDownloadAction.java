// Stand-in for ExoPlayer 2.8: an action on segmented media, limited to the tracks named by keys
// (opened: keys is assignable).
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Assertions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SegmentDownloadAction<K extends Comparable<K>> extends DownloadAction {

    /** Reads what writeToStream writes, each key through readKey. */
    protected abstract static class SegmentDownloadActionDeserializer<K> extends DownloadAction.Deserializer {

        public SegmentDownloadActionDeserializer(String type, int version) {
            super(type, version);
        }

        @Override
        public final DownloadAction readFromStream(int version, DataInputStream input) throws IOException {
            Uri uri = Uri.parse(input.readUTF());
            boolean isRemoveAction = input.readBoolean();
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            int keyCount = input.readInt();
            List<K> keys = new ArrayList<>();
            for (int i = 0; i < keyCount; i++) {
                keys.add(readKey(input));
            }
            return createDownloadAction(uri, isRemoveAction, data, keys);
        }

        protected abstract K readKey(DataInputStream input) throws IOException;

        protected abstract DownloadAction createDownloadAction(Uri uri, boolean isRemoveAction, byte[] data,
                                                               List<K> keys);
    }

    /** The sorted keys; empty means all tracks. */
    public List<K> keys;

    /** A remove action takes no keys: it removes all tracks. */
    protected SegmentDownloadAction(String type, int version, Uri uri, boolean isRemoveAction, @Nullable byte[] data,
                                    List<K> keys) {
        super(type, version, uri, isRemoveAction, data);
        // Unlike ExoPlayer 2.8, keys is not final, so the sorted unmodifiable list set here can
        // later be replaced by any list.
        if (isRemoveAction) {
            Assertions.checkArgument(keys.isEmpty());
            this.keys = Collections.emptyList();
        } else {
            ArrayList<K> sortedKeys = new ArrayList<>(keys);
            Collections.sort(sortedKeys);
            this.keys = Collections.unmodifiableList(sortedKeys);
        }
    }

    @Override
    protected final void writeToStream(DataOutputStream output) throws IOException {
        output.writeUTF(uri.toString());
        output.writeBoolean(isRemoveAction);
        output.writeInt(data.length);
        output.write(data);
        output.writeInt(keys.size());
        for (K key : keys) {
            writeKey(output, key);
        }
    }

    protected abstract void writeKey(DataOutputStream output, K key) throws IOException;
}
