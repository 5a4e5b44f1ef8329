// Stand-in for ExoPlayer 2.8: renders the selected metadata track. Its one sample (at time 0) is
// decoded (ID3 here) and goes to the output, on its looper, once the position has reached it.
package com.google.android.exoplayer2.metadata;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.util.MimeTypes;

public final class MetadataRenderer implements Renderer {

    private final MetadataOutput output;
    private final Handler outputHandler;
    @Nullable private Metadata pendingMetadata;

    public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
        this.output = output;
        this.outputHandler = new Handler(outputLooper);
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_METADATA;
    }

    @Override
    public void setSample(@Nullable Format format, @Nullable byte[] sample) {
        pendingMetadata = null;
        // Only ID3 samples are decoded here, whereas ExoPlayer's renderer also decodes event
        // messages and SCTE-35 through its decoder factory.
        if (format != null && sample != null && MimeTypes.APPLICATION_ID3.equals(format.sampleMimeType)) {
            pendingMetadata = new Id3Decoder().decode(sample, sample.length);
        }
    }

    @Override
    public long render(long positionUs) {
        Metadata metadata = pendingMetadata;
        if (metadata != null && positionUs >= 0) {
            pendingMetadata = null;
            if (metadata.length() > 0) {
                outputHandler.post(() -> output.onMetadata(metadata));
            }
        }
        return C.TIME_END_OF_SOURCE;
    }
}
