/*
 * JSON body of one impression call, with field names fixed by Gson SerializedName annotations.
 */
package com.bitmovin.player.services.impression;

import com.google.gson.annotations.SerializedName;

public class ImpressionRequest {
    /**
     * Boxed so that it stays null for a live play and is set only when a stored failure time is
     * resent.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    @SerializedName("domain")
    private String domain;

    @SerializedName("key")
    private String key;

    @SerializedName("type")
    private final String type;

    @SerializedName("version")
    private final String version;

    /**
     * Type and version are fixed here and have no setters.
     */
    public ImpressionRequest() {
        type = "android";
        version = "2.15.0";
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
