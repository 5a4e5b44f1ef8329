/*
 * A key for progressive content that carries no fields. It serializes only the header of version 0
 * and type "progressive", and its deserializer reads nothing further.
 */
package com.bitmovin.player.offline.serialization;

import android.support.annotation.NonNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProgressiveTrackKey implements SerializableKey<ProgressiveTrackKey> {
    /**
     * TYPE and VERSION feed both the deserializer's registration and serialize, so the header
     * written is the header matched.
     */
    private static String TYPE = "progressive";
    private static int VERSION = 0;

    public static SerializableKey.Deserializer deserializer = new SerializableKey.Deserializer(TYPE, VERSION) {
        @Override
        public SerializableKey deserialize(DataInputStream input) throws IOException {
            return new ProgressiveTrackKey();
        }
    };


    @Override
    public int compareTo(@NonNull ProgressiveTrackKey o) {
        return compareKeys(o);
    }

    @Override
    public void serialize(DataOutputStream output) throws IOException {
        output.writeInt(VERSION);
        output.writeUTF(TYPE);
    }

    /**
     * compareTo delegates here, so any two progressive keys compare equal.
     */
    public int compareKeys(@NonNull ProgressiveTrackKey key) {
        return 0;
    }
}
