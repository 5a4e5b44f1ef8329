package com.bitmovin.player.services.audio;

import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.services.Service;

/**
 * Lists the audio tracks of the current source and switches between them by id.
 */
public interface AudioTrackControl extends Service {
    AudioTrack[] getAudioTracks();

    AudioTrack getSelectedAudioTrack();

    /**
     * id is matched against the ids of the tracks getAudioTracks returns.
     */
    void selectAudioTrack(String id);
}
