/*
 * Contract for video quality control: listing, selecting by id, reading current and pending
 * quality, and setting viewport size. The auto quality uses id "auto" and -1 for every numeric
 * field.
 */
package com.bitmovin.player.services.quality.video;

import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.services.quality.QualityService;

public interface VideoQualityControl extends QualityService {
    
    final static VideoQuality AUTO_QUALITY = new VideoQuality("auto", "auto", -1, -1.0F, -1, -1);
    
    void setViewportSize(int width, int height);

    void setQuality(String id);

    VideoQuality[] getQualities();

    VideoQuality getCurrentQuality();

    VideoQuality getPendingQuality();
}
