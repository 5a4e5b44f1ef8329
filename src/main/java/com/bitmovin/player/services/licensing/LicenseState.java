package com.bitmovin.player.services.licensing;

/**
 * States for license validation.
 */
public enum  LicenseState
{
    GRANTED,
    DENIED,
    /**
     * LicensingService holds this until a license result has arrived.
     */
    PENDING
}
