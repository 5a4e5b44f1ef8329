package com.bitmovin.player.services.quality.audio;

import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.services.quality.QualityService;

public interface AudioQualityControl extends QualityService {

    /**
     * Id "auto" is what findQuality maps back to this constant; bitrate 0 marks it as no real
     * rendition.
     */
    public final static AudioQuality AUTO_QUALITY = new AudioQuality("auto", "auto", 0);

    void setQuality(String id);

    AudioQuality[] getQualities();

    AudioQuality getCurrentQuality();

    /**
     * When called, the service will remember the current quality.
     * On the next update of the qualities, the quality with the remembered bitrate is selected.
     */
    void rememberCurrentQuality();

}
