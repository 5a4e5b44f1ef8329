/*
 * Receives the granted or denied result of one license check.
 */
package com.bitmovin.player.services.licensing;

public interface LicenseCallback
{
    void onLicenseResult(LicenseResponse response);
}
