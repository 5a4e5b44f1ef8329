/*
 * Common service type shared by the audio and video quality services; declares no members.
 */
package com.bitmovin.player.services.quality;

import com.bitmovin.player.services.Service;

public interface QualityService extends Service {}
