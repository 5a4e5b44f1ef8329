/*
 * Contract for track keys that can be compared and written to a binary stream. Each Deserializer
 * names a type and the highest stored version it accepts. readKey picks one by the header a key
 * writes first, and that deserializer reads the rest.
 */
package com.bitmovin.player.offline.serialization;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface SerializableKey<K> extends Comparable<K> {
    void serialize(DataOutputStream output) throws IOException;

    abstract class Deserializer {
        public final String type;
        public final int version;

        public Deserializer(String type, int version) {
            this.type = type;
            this.version = version;
        }

        public abstract SerializableKey deserialize(DataInputStream input) throws IOException;
    }
}
