package com.bitmovin.player.services.licensing;

import com.bitmovin.player.services.Service;

/**
 * Service for providing the license status.
 */
public interface LicenseStatusProvider extends Service
{
    /**
     * In LicensingService, stays PENDING until the delayed request is answered.
     */
    LicenseState getLicenseState();
}
