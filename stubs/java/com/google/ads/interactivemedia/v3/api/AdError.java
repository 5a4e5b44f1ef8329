// Stand-in for the IMA SDK v3: why loading or playing an ad failed.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    /** The request named no ad or had no video player to play it on. */
    static final int INVALID_ARGUMENTS = 1101;
    /** The video player could not play the ad's media. */
    static final int VIDEO_PLAY_ERROR = 400;

    private final int errorCodeNumber;

    AdError(int errorCodeNumber, String message) {
        super(message);
        this.errorCodeNumber = errorCodeNumber;
    }

    public int getErrorCodeNumber() {
        return errorCodeNumber;
    }
}
