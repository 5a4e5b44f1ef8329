/*
 * Wraps an HTTP data source and builds one RequestRecord per open-close cycle, handing it to an
 * optional listener when close runs. open starts the record with the current time and any response
 * code the upstream exposes. read adds the bytes returned, and any exception along the way marks
 * the record failed. Each open replaces the record, so an instance tracks one request at a time,
 * and the listener hears about a request only once close is called.
 */
package com.bitmovin.player.network.datasource;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bitmovin.player.config.network.HttpRequestType;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link HttpDataSource} implementation which allows tracking of requests performed with this
 * data source. After each data source request, {@link RequestListener#onRequestFinished(RequestRecord)}
 * is invoked with a {@link RequestRecord} containing information about the request.
 */
public class TrackingHttpDataSource implements HttpDataSource {

    private static final Logger logger = LoggerFactory.getLogger(TrackingHttpDataSource.class);

    private final HttpDataSource upstream;
    private final HttpRequestType requestType;
    /**
     * Null until the first open, so calling read or close before any open throws
     * NullPointerException.
     */
    private RequestRecord requestRecord;
    private RequestListener listener;

    /**
     * Create new {@link TrackingHttpDataSource}.
     *
     * @param requestType HTTP request type
     * @param upstream    Upstream {@link HttpDataSource}
     * @param listener    Request listener which will receive {@link RequestRecord}s
     */
    public TrackingHttpDataSource(HttpRequestType requestType, HttpDataSource upstream, @Nullable RequestListener listener) {
        this.requestType = requestType;
        this.upstream = upstream;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.requestRecord = new RequestRecord(requestType, dataSpec.uri.toString(), System.currentTimeMillis());
        try {
            long open = upstream.open(dataSpec);
            // Only upstreams that implement ResponseCodeSource, such as
            // ResponseCodeHttpDataSource, supply a code on success; otherwise the record keeps 0.
            if (upstream instanceof ResponseCodeSource) {
                int responseCode = ((ResponseCodeSource) upstream).getLastResponseCode();
                this.requestRecord.setResponseCode(responseCode);
            }
            return open;
        } catch (InvalidResponseCodeException e) {
            requestRecord.setSuccess(false);
            requestRecord.setResponseCode(e.responseCode);
            throw e;
        } catch (Exception e) {
            requestRecord.setSuccess(false);
            // Rethrowing compiles without a wider throws clause because only
            // HttpDataSourceException or unchecked exceptions can escape the try.
            throw e;
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        try {
            upstream.close();
        } catch (Exception e) {
            requestRecord.setSuccess(false);
            throw e;
        } finally {
            // Runs even when the upstream close throws, so a failed request is still reported with
            // its end time and success set to false. A second close without a new open reports the
            // same record again with a later end time.
            requestRecord.setEndTime(System.currentTimeMillis());
            if (listener != null) {
                listener.onRequestFinished(requestRecord);
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            int read = upstream.read(buffer, offset, readLength);
            // Negative results such as end of input count as zero bytes.
            requestRecord.addBytesTransferred(Math.max(read, 0));
            return read;
        } catch (Exception e) {
            requestRecord.setSuccess(false);
            throw e;
        }
    }

    @Override
    public void setRequestProperty(String name, String value) {
        // Headers are not mirrored here, so the record holds no header data.
        upstream.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        upstream.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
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

    /**
     * Receives each finished record on the thread that called close.
     */
    public interface RequestListener {
        void onRequestFinished(RequestRecord record);
    }

}
