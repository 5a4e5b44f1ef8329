/*
 * A DASH representation key that writes itself to a binary stream and reads itself back. serialize
 * writes a header of version 0 and type "dash", then the period, adaptation set and representation
 * indices. readKey consumes that header before calling the deserializer, so the deserializer reads
 * only the three ints, in the same order.
 */
package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DashTrackKey extends RepresentationKey implements SerializableKey<RepresentationKey> {
    /**
     * readKey picks this deserializer when the stored type is "dash" and the stored version is at
     * most 0.
     */
    public static SerializableKey.Deserializer deserializer = new SerializableKey.Deserializer("dash", 0) {
        @Override
        public SerializableKey deserialize(DataInputStream input) throws IOException {
            int periodIndex = input.readInt();
            int adaptationIndex = input.readInt();
            int representationIndex = input.readInt();

            return new DashTrackKey(periodIndex, adaptationIndex, representationIndex);
        }
    };

    public DashTrackKey(int periodIndex, int adaptationIndex, int representationIndex) {
        super(periodIndex, adaptationIndex, representationIndex);
    }

    @Override
    public void serialize(DataOutputStream output) throws IOException {
        // The header order, an int version and then a UTF type, must match what readKey reads
        // first.
        output.writeInt(0);
        output.writeUTF("dash");
        output.writeInt(periodIndex);
        output.writeInt(adaptationSetIndex);
        output.writeInt(representationIndex);
    }
}
