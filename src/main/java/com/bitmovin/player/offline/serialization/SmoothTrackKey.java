/*
 * A Smooth Streaming stream key that serializes as version 0 and type "smooth", followed by the
 * stream element index and track index. Its deserializer reads the two ints back in that order
 * once readKey has taken the header.
 */
package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SmoothTrackKey extends StreamKey implements SerializableKey<StreamKey> {
    public static SerializableKey.Deserializer deserializer = new SerializableKey.Deserializer("smooth", 0) {
        @Override
        public SerializableKey deserialize(DataInputStream input) throws IOException {
            int streamElementIndex = input.readInt();
            int trackIndex = input.readInt();
            return new SmoothTrackKey(streamElementIndex, trackIndex);
        }
    };

    public SmoothTrackKey(int groupIndex, int trackIndex) {
        super(groupIndex, trackIndex);
    }

    @Override
    public void serialize(DataOutputStream output) throws IOException {
        output.writeInt(0);
        output.writeUTF("smooth");
        // The order must match the deserializer: stream element index first, then track index.
        output.writeInt(streamElementIndex);
        output.writeInt(trackIndex);
    }
}
