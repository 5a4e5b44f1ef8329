/*
 * An HLS rendition key that serializes as version 0 and type "hls", followed by its type and track
 * index. Its deserializer reads those two ints back after readKey has taken the header.
 */
package com.bitmovin.player.offline.serialization;

import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HlsTrackKey extends RenditionKey implements SerializableKey<RenditionKey> {
    public static SerializableKey.Deserializer deserializer = new SerializableKey.Deserializer("hls", 0) {
        @Override
        public SerializableKey deserialize(DataInputStream input) throws IOException {
            int type = input.readInt();
            int trackIndex = input.readInt();

            return new HlsTrackKey(type, trackIndex);
        }
    };

    public HlsTrackKey(int type, int trackIndex) {
        super(type, trackIndex);
    }

    @Override
    public void serialize(DataOutputStream output) throws IOException {
        output.writeInt(0);
        output.writeUTF("hls");
        // This int type is the rendition's own field; it is separate from the "hls" header string.
        output.writeInt(type);
        output.writeInt(trackIndex);
    }
}
