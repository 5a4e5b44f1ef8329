/*
 * Runs one license check each time the service starts and exposes the outcome as a LicenseState.
 * The constructor builds a LicenseClient from the configured URL and timeout. start fills the
 * request from settings and, after a delay, asks the client from the main thread. The callback
 * turns the reply into GRANTED or DENIED and emits error 1016 on denial. stop cancels any request
 * still in flight.
 */
package com.bitmovin.player.services.licensing;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.error.ErrorService;
import com.bitmovin.player.services.settings.PlayerSettings;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingService extends ScopedService implements LicenseStatusProvider
{
    private LicenseClient licenseClient;

    private static final Logger logger = LoggerFactory.getLogger(LicensingService.class);

    /**
     * Results arriving once the service is stopped are dropped, so they change neither the state
     * nor raise an error.
     */
    private LicenseCallback licenseCallback = new LicenseCallback()
    {
        @Override
        public void onLicenseResult(LicenseResponse response)
        {
            if (!isStarted())
            {
                return;
            }

            if (response.isGranted())
            {
                licenseState = LicenseState.GRANTED;
            }
            else
            {
                licenseState = LicenseState.DENIED;

                if (getErrorService() == null)
                {
                    return;
                }

                // Without an error service the state still becomes DENIED, but no error is raised.
                getErrorService().emitError(1016);
            }
        }
    };

    /**
     * Stays PENDING until a result arrives. start and stop never reset it, so a restart keeps the
     * previous result until a new one comes in.
     */
    private LicenseState licenseState = LicenseState.PENDING;
    private LicenseRequest licenseRequest = new LicenseRequest();

    public LicensingService(ScopedServices scopedServices)
    {
        super(LicenseStatusProvider.class, scopedServices);

        PlayerSettings settings = getConfigService();

        try
        {
            licenseClient = new LicenseClient(new URL(settings.getLicensingUrl()),
                settings.getTimeoutMs());
        }
        catch (MalformedURLException e)
        {
            // A malformed URL leaves the client null, which makes start return without starting
            // the service.
            licenseClient = null;
            logger.debug("Could not initialize licensing service", e);
        }
    }

    @Override
    public void start()
    {
        if (licenseClient == null || "release".equals("bitmovinTesting"))
        {
            // No playback license checking in test builds
            return;
        }

        super.start();

        PlayerSettings settings = getConfigService();

        // The delay is the smaller of the configured licensing delay and the buffer threshold in
        // milliseconds. For example, 5000 and 2.5 s give min(5000, 2500) = 2500 ms.
        int timeoutMs = Math.min(
            settings.getPlayerConfiguration().getLicensingConfiguration().getDelay(),
            (int) (settings.getBufferThreshold() * 1000d)
        );

        licenseRequest.setDomain(settings.getPackageName());
        licenseRequest.setKey(settings.getLicenseKey());
        licenseRequest.setVersion(settings.getPlayerVersion());

        // Posting to the main looper starts the AsyncTask from the main thread. The isStarted
        // check drops the request if stop ran during the delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isStarted())
                    {
                        return;
                    }

                    licenseClient.requestLicense(licenseCallback, licenseRequest);
                }
            }, timeoutMs
        );
    }

    @Override
    public void stop()
    {
        if (licenseClient != null)
        {
            // Cancels any request in flight before the service itself stops.
            licenseClient.cancel();
        }

        super.stop();
    }

    @Override
    public LicenseState getLicenseState()
    {
        return licenseState;
    }

    private PlayerSettings getConfigService()
    {
        return scopedServices.getService(PlayerSettings.class);
    }

    private ErrorService getErrorService()
    {
        return this.scopedServices.getService(ErrorService.class);
    }
}
