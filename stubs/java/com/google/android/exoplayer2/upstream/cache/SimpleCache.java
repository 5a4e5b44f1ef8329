// Stand-in for ExoPlayer 2.8: a cache in a folder, one file per resource; a folder is used by one instance at a time.
package com.google.android.exoplayer2.upstream.cache;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

public final class SimpleCache implements Cache {

    private static final String SUFFIX = ".exo";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final HashSet<File> lockedCacheDirs = new HashSet<>();

    private final File cacheDir;
    private final CacheEvictor evictor;

    /** Whether a SimpleCache of this process already uses the folder. */
    public static synchronized boolean isCacheFolderLocked(File cacheFolder) {
        return lockedCacheDirs.contains(cacheFolder.getAbsoluteFile());
    }

    /**
     * This stub has no release(), so a folder stays locked for the life of the process; the
     * library's release() unlocks it.
     */
    private static synchronized boolean lockFolder(File cacheFolder) {
        return lockedCacheDirs.add(cacheFolder.getAbsoluteFile());
    }

    /** Throws IllegalStateException if another instance uses the folder. */
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        if (!lockFolder(cacheDir)) {
            throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
        // Files left half written by an earlier run are dropped.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(TEMP_SUFFIX)) {
                    file.delete();
                }
            }
        }
    }

    @Nullable
    @Override
    public synchronized File getCachedFile(String key) {
        File file = new File(cacheDir, fileName(key) + SUFFIX);
        return file.exists() ? file : null;
    }

    @Override
    public synchronized File startFile(String key) throws IOException {
        evictor.onStartFile(this, key);
        cacheDir.mkdirs();
        // The name starts with the key's file name, which commitFile reads back.
        return File.createTempFile(fileName(key) + ".", TEMP_SUFFIX, cacheDir);
    }

    @Override
    public synchronized void commitFile(File file) throws IOException {
        String name = file.getName();
        File target = new File(cacheDir, name.substring(0, name.indexOf('.')) + SUFFIX);
        if (!file.renameTo(target)) {
            file.delete();
            throw new IOException("Cannot store " + file + " as " + target);
        }
    }

    @Override
    public synchronized void removeResource(String key) {
        new File(cacheDir, fileName(key) + SUFFIX).delete();
    }

    /** The hex SHA-1 of the key: a file name of fixed length for any key. */
    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
