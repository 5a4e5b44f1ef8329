package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.google.gson.annotations.SerializedName;

/**
 * Pushed by the cast receiver when its audio quality changed; read from the receiver's JSON.
 */
public class RemoteAudioQualityChangedEvent extends BitmovinPlayerEvent {
    /**
     * Gson fills these fields by their JSON names. No constructor sets them, so a missing key
     * leaves the field null.
     */
    @SerializedName("targetQualityId")
    private String targetQualityId;

    @SerializedName("sourceQualityId")
    private String sourceQualityId;

    public String getTargetQualityId() {
        return targetQualityId;
    }

    public String getSourceQualityId() {
        return sourceQualityId;
    }
}
