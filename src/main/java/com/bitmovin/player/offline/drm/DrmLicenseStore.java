package com.bitmovin.player.offline.drm;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Persists a DRM license in a versioned, Base64 encoded file.
 */
public class DrmLicenseStore {

    private final File file;
    private final AtomicFile atomicFile;

    public DrmLicenseStore(File file) {
        this.file = file;
        this.atomicFile = new AtomicFile(file);
    }

    /**
     * Reads the stored {@code DrmLicense}
     * @return {@code DrmLicense} as {@code byte[]} or {@code null} when non-exists.
     * @throws IOException
     */
    @Nullable
    public byte[] readDrmLicense() throws IOException {
        if(!file.exists()) {
            return null;
        }

        InputStream inputStream = null;

        try {
            inputStream = atomicFile.openRead();

            DataInputStream input = new DataInputStream(inputStream);

            // read file version
            int version = input.readInt();
            // Only version 0 is written, so any higher version is rejected instead of being read.
            if (version > 0) {
                throw new IOException("Unsupported drm file version: " + version);
            }

            // read DrmLicense length
            int drmLicenseLength = input.readInt();

            byte[] data = new byte[drmLicenseLength];
            // A single read may return fewer bytes than asked, and a short read counts as a
            // corrupt file.
            int readBytes = input.read(data);

            if(drmLicenseLength != readBytes) {
                throw new IOException("Invalid drm file");
            }

            // The file holds the license in Base64, so it is decoded back to the raw bytes here.
            return Base64.decode(data, Base64.DEFAULT);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    /**
     * Writes a {@code DrmLicense} in Base64 to the permanent storage
     * @param drmLicense to be written to the storage, or {@code null} to delete the stored license
     * @throws IOException
     */
    public void writeDrmLicense(byte[] drmLicense) throws IOException {
        if(drmLicense == null) {
            // A null license deletes the file, so a later read returns null.
            atomicFile.delete();
            return;
        }

        DataOutputStream outputStream = null;

        try {
            outputStream = new DataOutputStream(atomicFile.startWrite());

            // write file version
            outputStream.writeInt(0);

            byte[] encoded = Base64.encode(drmLicense, Base64.DEFAULT);

            // write DrmLicense length
            outputStream.writeInt(encoded.length);

            // write drmLicense
            outputStream.write(encoded);

            // endWrite commits the file only after all data is written, so a failed write leaves
            // the previous file in place.
            atomicFile.endWrite(outputStream);
        } catch (Throwable e) {
            // On failure the stream is closed, the error is thrown again, and the write is never
            // committed.
            Util.closeQuietly(outputStream);
            throw e;
        }
    }
}
