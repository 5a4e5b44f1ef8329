package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.offline.DownloadException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrackStateEntry {

    private SerializableKey key;
    private int priority;
    private boolean selected;

    public TrackStateEntry(SerializableKey key, int priority, boolean selected) {
        this.key = key;
        this.priority = priority;
        this.selected = selected;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSelected() {
        return selected;
    }

    public SerializableKey getKey() {
        return key;
    }

    /**
     * Record layout: entry version, priority, selected flag, then the key with its own header; the
     * entry version is read but not checked.
     */
    public static TrackStateEntry read(InputStream input, SerializableKey.Deserializer... deserializers) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(input);

        int version = dataInputStream.readInt();
        int priority = dataInputStream.readInt();
        boolean selected = dataInputStream.readBoolean();
        SerializableKey key = readKey(dataInputStream, deserializers);

        return new TrackStateEntry(key, priority, selected);
    }

    /**
     * The first deserializer whose type matches and whose version is at least the stored one wins,
     * so order in the array matters when several share a type.
     */
    public static final SerializableKey readKey(DataInputStream input, SerializableKey.Deserializer... deserializers) throws IOException {
        int version = input.readInt();
        String type = input.readUTF();

        for (SerializableKey.Deserializer deserializer : deserializers) {
            if (type.equals(deserializer.type) && deserializer.version >= version) {
                return deserializer.deserialize(input);
            }
        }

        // Unknown types or too-new versions fail the whole read rather than skipping the entry.
        throw new DownloadException("No deserializer found for:" + type + ", " + version);
    }

    /**
     * Writes entry version 0, and the field order must mirror read.
     */
    public static void write(TrackStateEntry object, OutputStream output) throws IOException {
        DataOutputStream dataOutputStream = new DataOutputStream(output);

        // Common
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(object.priority);
        dataOutputStream.writeBoolean(object.selected);
        // Extra
        object.key.serialize(dataOutputStream);

        // Flushes the wrapper so the buffered bytes reach the underlying stream before the next
        // entry is written.
        dataOutputStream.flush();
    }
}
