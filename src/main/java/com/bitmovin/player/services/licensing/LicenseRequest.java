/*
 * Holds the domain, key and version sent as the JSON body of a license request. The SerializedName
 * annotations fix their names in that JSON.
 */
package com.bitmovin.player.services.licensing;

import com.google.gson.annotations.SerializedName;

public class LicenseRequest
{
    @SerializedName("domain")
    private String domain;

    @SerializedName("key")
    private String key;

    @SerializedName("version")
    private String version;

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
