/*
 * A stored record of one track's download state, made of its key, an int state and a remove flag.
 * write and read use the same layout. readKey chooses among deserializers supplied by the caller,
 * using the type and version each key writes first. Reading therefore needs a deserializer for
 * every key type that was written.
 */
package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.offline.DownloadException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrackStateEntry {

    private SerializableKey key;
    private int state;
    private boolean removeAction;

    /**
     * The state int is kept as given; nothing here checks its range.
     */
    public TrackStateEntry(SerializableKey key, int state, boolean removeAction) {
        this.key = key;
        this.state = state;
        this.removeAction = removeAction;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRemoveAction(boolean removeAction) {
        this.removeAction = removeAction;
    }

    public int getState() {
        return state;
    }

    public boolean isRemoveAction() {
        return removeAction;
    }

    public SerializableKey getKey() {
        return key;
    }

    /**
     * Record layout: entry version, task state, remove flag, then the key with its own header; the
     * entry version is read but not checked.
     */
    public static TrackStateEntry read(InputStream input, SerializableKey.Deserializer... deserializers) throws IOException {
        // The wrapper is never closed, so the caller's stream, which may hold further entries,
        // stays open.
        DataInputStream dataInputStream = new DataInputStream(input);

        int version = dataInputStream.readInt();
        int state = dataInputStream.readInt();
        boolean removeAction = dataInputStream.readBoolean();
        SerializableKey key = readKey(dataInputStream, deserializers);

        return new TrackStateEntry(key, state, removeAction);
    }

    /**
     * Reads the key header, then takes the first deserializer in argument order whose type equals
     * the stored type and whose version is at least the stored one. For example, a stored "hls"
     * key of version 0 matches an "hls" deserializer of version 0 or 1, but a stored version 1
     * does not match version 0.
     */
    public static final SerializableKey readKey(DataInputStream input, SerializableKey.Deserializer... deserializers) throws IOException {
        int version = input.readInt();
        String type = input.readUTF();

        for (SerializableKey.Deserializer deserializer : deserializers) {
            if (type.equals(deserializer.type) && deserializer.version >= version) {
                return deserializer.deserialize(input);
            }
        }

        // No deserializer matched, so the key's remaining bytes are left unread.
        throw new DownloadException("No deserializer found for:" + type + ", " + version);
    }

    public static void write(TrackStateEntry entry, OutputStream output) throws IOException {
        DataOutputStream dataOutputStream = new DataOutputStream(output);

        // Common
        dataOutputStream.writeInt(0);
        // The state and the flag follow the entry version in the same order that read takes them.
        dataOutputStream.writeInt(entry.state);
        dataOutputStream.writeBoolean(entry.removeAction);
        // Extra
        entry.key.serialize(dataOutputStream);

        // Flushes through to the caller's stream without closing it, so later entries can still be
        // written.
        dataOutputStream.flush();
    }
}
