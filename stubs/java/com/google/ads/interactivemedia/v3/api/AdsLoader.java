// Stand-in for the IMA SDK v3: answers each ads request on the main looper with an AdsManager for
// one ad, whose media is the request's ad tag URL, or with an AdErrorEvent when the request has
// no ad tag URL or no video player.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    private final Handler handler;
    private final List<AdsLoadedListener> adsLoadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new CopyOnWriteArrayList<>();

    AdsLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String adTagUrl = request.getAdTagUrl();
                AdDisplayContainer container = request.getAdDisplayContainer();
                if (adTagUrl == null || adTagUrl.isEmpty() || container == null || container.getPlayer() == null) {
                    AdErrorEvent event = new AdErrorEvent(new AdError(AdError.INVALID_ARGUMENTS,
                            "The request needs an ad tag URL and a display container with a player"),
                            request.getUserRequestContext());
                    for (AdErrorEvent.AdErrorListener listener : adErrorListeners) {
                        listener.onAdError(event);
                    }
                    return;
                }

                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                        new AdsManager(handler, container, adTagUrl), request.getUserRequestContext());
                for (AdsLoadedListener listener : adsLoadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    /**
     * Content has ended. Only ad rules schedule post-rolls behind it; the stand-in's requests
     * each hold one ad to play at once, so nothing is left waiting for this.
     */
    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
