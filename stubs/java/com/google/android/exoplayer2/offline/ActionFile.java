// Stand-in for ExoPlayer 2.8: the file a DownloadManager keeps its pending actions in.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ActionFile {

    private static final int VERSION = 0;

    private final File actionFile;
    private final AtomicFile atomicFile;

    public ActionFile(File actionFile) {
        this.actionFile = actionFile;
        this.atomicFile = new AtomicFile(actionFile);
    }

    /** Reads the stored actions; none if there is no file. */
    public DownloadAction[] load(DownloadAction.Deserializer... deserializers) throws IOException {
        if (!actionFile.exists()) {
            return new DownloadAction[0];
        }
        InputStream inputStream = null;
        try {
            inputStream = atomicFile.openRead();
            DataInputStream dataInput = new DataInputStream(inputStream);
            int version = dataInput.readInt();
            if (version > VERSION) {
                throw new IOException("Unsupported action file version: " + version);
            }
            DownloadAction[] actions = new DownloadAction[dataInput.readInt()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = DownloadAction.deserializeFromStream(deserializers, dataInput);
            }
            return actions;
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    /** Replaces the stored actions with these. */
    public void store(DownloadAction... actions) throws IOException {
        DataOutputStream output = new DataOutputStream(atomicFile.startWrite());
        try {
            output.writeInt(VERSION);
            output.writeInt(actions.length);
            for (DownloadAction action : actions) {
                DownloadAction.serializeToStream(action, output);
            }
            atomicFile.endWrite(output);
            output = null;
        } finally {
            Util.closeQuietly(output);
        }
    }
}
