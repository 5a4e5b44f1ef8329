// Stand-in for the IMA SDK v3: an ad error, with the context of the request it belongs to.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    private final AdError error;
    private final Object userRequestContext;

    AdErrorEvent(AdError error, Object userRequestContext) {
        this.error = error;
        this.userRequestContext = userRequestContext;
    }

    public AdError getError() {
        return error;
    }

    public Object getUserRequestContext() {
        return userRequestContext;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
