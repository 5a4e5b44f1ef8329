/*
 * Keeps a list of track state entries in one file, written through ExoPlayer's AtomicFile so that
 * each write replaces the whole file. The file holds a version int, written as 0, then an entry
 * count, then each entry in TrackStateEntry's layout. read returns an empty array when the file
 * does not exist, and write deletes the file when given no entries, so both treat the empty case
 * the same way.
 */
package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TrackStateStore {
    private final File file;
    private final AtomicFile atomicFile;


    public TrackStateStore(File file) {
        this.file = file;
        atomicFile = new AtomicFile(file);
    }

    public TrackStateEntry[] read(SerializableKey.Deserializer... deserializers) throws IOException {
        if (!this.file.exists()) {
            return new TrackStateEntry[0];
        } else {
            InputStream input = null;

            TrackStateEntry entries[];

            try {
                input = this.atomicFile.openRead();
                DataInputStream dataInput = new DataInputStream(input);
                int version = dataInput.readInt();
                // Only versions up to 0 pass; a file with a higher version fails here instead of
                // being misread.
                if (version > 0) {
                    throw new IOException("Unsupported track state file version: " + version);
                }

                // A negative count makes the array allocation throw NegativeArraySizeException,
                // and a count larger than the stored entries fails on the reads.
                int count = dataInput.readInt();
                entries = new TrackStateEntry[count];


                for(int i = 0; i < count; ++i) {
                    entries[i] = TrackStateEntry.read(dataInput, deserializers);
                }
            } finally {
                Util.closeQuietly(input);
            }

            return entries;

        }
    }

    public void write(TrackStateEntry... entries) throws IOException {
        // With no entries nothing is written; the file is removed instead, so a later read returns
        // an empty array.
        if (entries.length == 0) {
            this.atomicFile.delete();
            return;
        }

        DataOutputStream output = null;

        try {
            output = new DataOutputStream(this.atomicFile.startWrite());
            output.writeInt(0);
            output.writeInt(entries.length);

            for (TrackStateEntry entry : entries) {
                TrackStateEntry.write(entry, output);
            }

            this.atomicFile.endWrite(output);
            // endWrite already closed the stream
            output = null;
        } finally {
            // output is non-null here only when something threw before endWrite, so only a failed
            // write is closed here.
            Util.closeQuietly(output);
        }
    }

    public File getFile() {
        // Returns a new File for the absolute path rather than the stored instance.
        return new File(file.getAbsolutePath());
    }
}
