/*
 * Carries the target and source quality ids of a video quality change on the remote player; the
 * SerializedName annotations pin the JSON member names to targetQualityId and sourceQualityId for
 * Gson.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.google.gson.annotations.SerializedName;

public class RemoteVideoQualityChangedEvent extends BitmovinPlayerEvent {
    @SerializedName("targetQualityId")
    private String targetQualityId;

    @SerializedName("sourceQualityId")
    private String sourceQualityId;

    public RemoteVideoQualityChangedEvent(String targetQualityId, String sourceQualityId) {
        this.targetQualityId = targetQualityId;
        this.sourceQualityId = sourceQualityId;
    }

    public String getTargetQualityId() {
        return targetQualityId;
    }

    public String getSourceQualityId() {
        return sourceQualityId;
    }
}
