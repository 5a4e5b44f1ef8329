package com.bitmovin.player.offline;

import com.bitmovin.player.dash.offline.DashKeyedDownloadAction;
import com.bitmovin.player.hls.offline.HlsKeyedDownloadAction;
import com.bitmovin.player.offline.serialization.DashTrackKey;
import com.bitmovin.player.offline.serialization.HlsTrackKey;
import com.bitmovin.player.offline.serialization.ProgressiveTrackKey;
import com.bitmovin.player.offline.serialization.SerializableKey;
import com.bitmovin.player.offline.serialization.SmoothTrackKey;
import com.bitmovin.player.smoothstreaming.offline.SsKeyedDownloadAction;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;

/**
 * The readers of the offline files: which track keys a track state file and which actions an
 * action file may hold.
 */
public final class TrackType {
    /**
     * Keys of the segmented formats, the ones a manifest can be filtered by for offline playback.
     */
    public static final SerializableKey.Deserializer[] DOWNLOADED = {
            DashTrackKey.deserializer, HlsTrackKey.deserializer, SmoothTrackKey.deserializer};

    /**
     * Every key a track state file may hold.
     */
    public static final SerializableKey.Deserializer[] ALL = {
            DashTrackKey.deserializer, HlsTrackKey.deserializer, SmoothTrackKey.deserializer,
            ProgressiveTrackKey.deserializer};

    /**
     * The actions the handlers hand to the download managers, keyed removals included.
     */
    public static final DownloadAction.Deserializer[] DEFAULT = {
            DashKeyedDownloadAction.DESERIALIZER, HlsKeyedDownloadAction.DESERIALIZER,
            SsKeyedDownloadAction.DESERIALIZER, ProgressiveDownloadAction.DESERIALIZER};

    private TrackType() {
    }
}
