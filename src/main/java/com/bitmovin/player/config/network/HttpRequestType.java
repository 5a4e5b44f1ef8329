/*
 * Enumerates the kinds of HTTP request; each carries a path-like name that toString returns
 * instead of the constant name.
 */
package com.bitmovin.player.config.network;

public enum HttpRequestType
{
    /**
     * HTTP request for a Widevine license.
     */
    DRM_LICENSE_WIDEVINE("drm/license/widevine");

    private final String name;

    HttpRequestType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
