// Stand-in for the IMA SDK v3: an ad event. The stand-in never raises CLICKED or TAPPED (it draws
// no ad UI) nor AD_BREAK_READY (an ad tag is one ad, without ad rules).
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    /**
     * Null until the ad has started.
     */
    public Ad getAd() {
        return ad;
    }

    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        SKIPPED,
        CLICKED,
        TAPPED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED,
        AD_BREAK_READY
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
