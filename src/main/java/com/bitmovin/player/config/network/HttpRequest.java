/*
 * Holds a request URL fixed at construction, plus a body and a header map that start null and can
 * be replaced through their setters; the getters return the stored array and map themselves.
 */
package com.bitmovin.player.config.network;

import java.util.Map;

/**
 * An HTTP request as handed to a PreprocessHttpRequestCallback: URL, body and headers.
 */
public class HttpRequest
{
    private String url;
    private byte[] body;
    private Map<String, String> headers;

    public HttpRequest(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public byte[] getBody()
    {
        return body;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }
}
