package com.bitmovin.player.config.network;

import android.support.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * A null result from the callback is allowed and must be handled by the caller.
 */
public interface PreprocessHttpRequestCallback
{
    /**
     * A callback that allows developers to alter HTTP requests before they are sent. This is useful to for example alter or add additional
     * headers to the request.
     * @param type the type of request
     * @param httpRequest the request
     * @return a future providing the processed request, or null
     */
    @Nullable
    Future<HttpRequest> preprocessHttpRequest(HttpRequestType type, HttpRequest httpRequest);
}
