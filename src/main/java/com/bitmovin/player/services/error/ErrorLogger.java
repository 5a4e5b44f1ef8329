/*
 * Builds an error message from a code plus optional details, writes it to the SLF4J log, then
 * dispatches it as an ErrorEvent to OnErrorListener listeners if the scoped services hold an
 * EventDispatcher. The constructor passes ErrorService to ScopedService as its service type.
 * emitError goes through reportError with no details, so both entry points give the same message,
 * log line and event.
 */
package com.bitmovin.player.services.error;

import android.content.Context;
import android.text.TextUtils;

import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each reported error and hands it to the player's error listeners as an ErrorEvent, whose
 * message describes the code and names the details it was reported with.
 */
public class ErrorLogger extends ScopedService implements ErrorService {
    private static final Logger logger = LoggerFactory.getLogger(ErrorLogger.class);

    public ErrorLogger(ScopedServices scopedServices, Context context) {
        super(ErrorService.class, scopedServices);
    }

    @Override
    public void reportError(int code, String... params) {
        // A code the switch does not know falls back to "Error <code>", so the message is never
        // empty.
        String message = describe(code);
        // Example: SOURCE_ERROR with params "a", "b" gives "The source could not be loaded: a, b";
        // a null or empty array adds nothing.
        if (params != null && params.length > 0) {
            message += ": " + TextUtils.join(", ", params);
        }

        // The log line puts the code in front of the message, so the code is logged even when the
        // message is a description.
        logger.error("Error " + code + ": " + message);

        EventDispatcher dispatcher = scopedServices.getService(EventDispatcher.class);
        // With no dispatcher registered the error is only logged and no listener hears of it.
        if (dispatcher != null) {
            dispatcher.dispatch(OnErrorListener.class, new ErrorEvent(code, message));
        }
    }

    @Override
    public void emitError(int code) {
        reportError(code);
    }

    private static String describe(int code) {
        switch (code) {
            case ErrorCodes.LICENSE_ERROR:
                return "The player licence was refused";
            case ErrorCodes.LICENSE_ERROR_INVALID_DOMAIN:
                return "The player licence is not valid for this application";
            case ErrorCodes.LICENSE_ERROR_INVALID_SERVER_URL:
                return "The licence server address is not valid";
            case ErrorCodes.SOURCE_ERROR:
                return "The source could not be loaded";
            case ErrorCodes.DRM_REQUEST_HTTP_STATUS:
            // Both DRM request codes share one message; only the code and any params tell them
            // apart.
            case ErrorCodes.DRM_REQUEST_ERROR:
                return "The DRM licence request failed";
            case ErrorCodes.DRM_UNSUPPORTED:
                return "The DRM system is not supported";
            case ErrorCodes.DRM_SESSION_ERROR:
                return "The DRM session failed";
            case ErrorCodes.FILE_ACCESS:
                return "A file could not be accessed";
            case ErrorCodes.LOCKED_FOLDER:
                return "The folder is in use";
            case ErrorCodes.DEAD_LOCK:
                return "The operation would dead-lock";
            case ErrorCodes.DRM_KEY_EXPIRED:
                return "The DRM licence key has expired";
            case ErrorCodes.PLAYER_SETUP_ERROR:
                return "The player could not be set up";
            case ErrorCodes.NO_OPTIONS_AVAILABLE:
                return "No download options are available";
            default:
                return "Error " + code;
        }
    }
}
