// Stand-in for ExoPlayer 2.8: a file replaced as a whole. While a write is open the previous
// content is kept as a backup, which a read restores if the write never ended.
package com.google.android.exoplayer2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AtomicFile {

    private final File baseName;
    private final File backupName;

    public AtomicFile(File baseName) {
        this.baseName = baseName;
        this.backupName = new File(baseName.getPath() + ".bak");
    }

    public void delete() {
        baseName.delete();
        backupName.delete();
    }

    public OutputStream startWrite() throws IOException {
        if (baseName.exists()) {
            if (!backupName.exists()) {
                // The library's AtomicFile only logs a failed rename and goes on; this stub
                // throws.
                if (!baseName.renameTo(backupName)) {
                    throw new IOException("Couldn't rename " + baseName + " to " + backupName);
                }
            } else {
                baseName.delete();
            }
        }
        File parent = baseName.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(baseName);
    }

    /** Closes the stream returned by startWrite and drops the backup. */
    public void endWrite(OutputStream str) throws IOException {
        str.close();
        backupName.delete();
    }

    public InputStream openRead() throws IOException {
        if (backupName.exists()) {
            baseName.delete();
            if (!backupName.renameTo(baseName)) {
                throw new IOException("Couldn't restore " + backupName);
            }
        }
        return new FileInputStream(baseName);
    }
}
