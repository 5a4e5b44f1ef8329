package com.bitmovin.player.services.licensing;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * Either parsed from the server's JSON or built locally. Only status and message are mapped.
 */
public class LicenseResponse
{
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Determines if the license was granted.
     *
     * @return true if the player license is valid, false otherwise
     */
    public boolean isGranted()
    {
        // Case-sensitive and null-safe: only the exact status "granted" counts, and null or any
        // other value is not granted.
        return StringUtils.equals(getStatus(), "granted");
    }
}
