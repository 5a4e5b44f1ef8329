/*
 * Wraps an HTTP data source so that, before each open, an optional callback from the network
 * configuration can rewrite the request's URL, body and headers. Headers set on this source are
 * mirrored into a local copy and into the upstream. On open, that copy is snapshotted into an
 * HttpRequest and the code waits on the callback's Future. It then replaces the upstream's headers
 * with the returned ones and opens the upstream with the rewritten spec. Reads, close, response
 * headers and URI go straight to the upstream.
 */
package com.bitmovin.player.network.datasource;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bitmovin.player.config.network.HttpRequest;
import com.bitmovin.player.config.network.HttpRequestType;
import com.bitmovin.player.config.network.NetworkConfiguration;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link HttpDataSource} implementation which executes HTTP request pre-processing callbacks
 */
public class PreprocessingHttpDataSource implements HttpDataSource {

    private static final Logger logger = LoggerFactory.getLogger(PreprocessingHttpDataSource.class);

    private final NetworkConfiguration networkConfiguration;
    private final HttpDataSource upstream;
    /**
     * Local mirror of the headers set through this source, kept because the HttpDataSource
     * interface has no getter for them. Every access synchronizes on this object.
     */
    private final RequestProperties requestProperties;
    private final HttpRequestType requestType;

    /**
     * Create new {@link PreprocessingHttpDataSource} instance.
     *
     * @param requestType          HTTP request type
     * @param upstream             Upstream {@link HttpDataSource}
     * @param networkConfiguration Player {@link NetworkConfiguration}
     */
    public PreprocessingHttpDataSource(HttpRequestType requestType, HttpDataSource upstream, NetworkConfiguration networkConfiguration) {
        this.requestType = requestType;
        this.upstream = upstream;
        this.networkConfiguration = networkConfiguration;
        this.requestProperties = new RequestProperties();
    }

    /**
     * Only headers set directly on this source are included, not the upstream factory's defaults.
     * Position, length and flags are not passed to the callback.
     */
    private HttpRequest toHttpRequest(DataSpec dataSpec) {
        HttpRequest httpRequest = new HttpRequest(dataSpec.uri.toString());
        httpRequest.setBody(dataSpec.postBody);
        httpRequest.setHeaders(requestProperties.getSnapshot());
        return httpRequest;
    }

    /**
     * Keeps the original range, key and flags but takes the URL and body from the callback's
     * result. Example: a callback that only appends a query parameter changes only the URI handed
     * upstream.
     */
    private DataSpec applyPreprocessedRequest(DataSpec dataSpec, HttpRequest preprocessedHttpRequest) {
        DataSpec newDataSpec = new DataSpec(
            Uri.parse(preprocessedHttpRequest.getUrl()),
            preprocessedHttpRequest.getBody(),
            dataSpec.absoluteStreamPosition,
            dataSpec.position,
            dataSpec.length,
            dataSpec.key,
            dataSpec.flags
        );

        // Clears both the local copy and the upstream so that headers the callback dropped are not
        // sent. If the result's headers are null, the request goes out with none of the previously
        // set properties.
        clearAllRequestProperties();

        if (preprocessedHttpRequest.getHeaders() != null) {
            for (Map.Entry<String, String> header : preprocessedHttpRequest.getHeaders().entrySet()) {
                setRequestProperty(header.getKey(), header.getValue());
            }
        }

        return newDataSpec;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        Future<HttpRequest> preprocessedHttpRequestFuture = null;
        // With no configuration or no callback the future stays null, and the spec and headers go
        // upstream unchanged.
        if (networkConfiguration != null && networkConfiguration.getPreprocessHttpRequestCallback() != null) {
            preprocessedHttpRequestFuture = networkConfiguration.getPreprocessHttpRequestCallback().preprocessHttpRequest(requestType, toHttpRequest(dataSpec));
        }

        if (preprocessedHttpRequestFuture != null) {
            try {
                // Blocks the opening thread until the callback's future completes; no timeout is
                // applied.
                HttpRequest preprocessedHttpRequest = preprocessedHttpRequestFuture.get();
                dataSpec = applyPreprocessedRequest(dataSpec, preprocessedHttpRequest);
            } catch (InterruptedException | ExecutionException e) {
                // If the wait is interrupted or the callback fails, the request proceeds with the
                // unmodified spec and headers.
                logger.error("Could not retrieve preprocessed HTTP request from PreprocessHttpRequestCallback: " + getUri());
            }
        }

        return upstream.open(dataSpec);
    }

    @Override
    public void close() throws HttpDataSourceException {
        upstream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        return upstream.read(buffer, offset, readLength);
    }

    @Override
    public void setRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        // The local copy is updated before the upstream, so the snapshot built in the next open
        // matches what the upstream will send.
        synchronized (requestProperties) {
            requestProperties.set(name, value);
        }
        upstream.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (requestProperties) {
            requestProperties.remove(name);
        }
        upstream.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        synchronized (requestProperties) {
            // Clearing here and in the upstream keeps the two header sets identical.
            requestProperties.clear();
        }
        upstream.clearAllRequestProperties();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Nullable
    @Override
    public Uri getUri() {
        return upstream.getUri();
    }
}
