/*
 * Receives the outcome of one impression request sent by ImpressionSender.
 */
package com.bitmovin.player.services.impression;

public interface ImpressionCallback {
    void onSuccess(ImpressionRequest request);
    void onFailure(ImpressionRequest request);
}
