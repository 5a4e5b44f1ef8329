/*
 * Holds the outcome of one tracked HTTP request: its type, URL, start and end times, bytes read,
 * success flag and response code. Fields are filled in by the caller as the request proceeds.
 */
package com.bitmovin.player.network.datasource;

import com.bitmovin.player.config.network.HttpRequestType;

/**
 * Internal class for carrying request information for data sources
 */
public class RequestRecord {

    private HttpRequestType requestType;
    private String url;
    private long startTimeMs;
    private long endTimeMs;
    private long bytesTransferred;
    private boolean success;
    private int responseCode;

    public RequestRecord(HttpRequestType requestType, String url, long startTimeMs) {
        this.requestType = requestType;
        this.url = url;
        this.startTimeMs = startTimeMs;
        // A request counts as successful until the caller reports a failure; the response code
        // starts at 0.
        this.success = true;
    }

    public HttpRequestType getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEndTime(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void addBytesTransferred(int bytesTransferred) {
        // Accumulates over every read of the request; callers pass only non-negative counts.
        this.bytesTransferred += bytesTransferred;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Meaningful only after setEndTime. Before that, endTimeMs is 0, so the result is the negative
     * start time.
     */
    public long getDurationMs() {
        return endTimeMs - startTimeMs;
    }
}
