/*
 * Opens protocol-relative source URLs (those starting with "//") over HTTPS first, and retries
 * over HTTP when the HTTPS attempt throws. Other URLs are opened unchanged. Because it extends the
 * redirect-remapping source, every attempt also goes through that class's remapping and redirect
 * recording when remapping is on.
 */
package com.bitmovin.player.network.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DefaultHttpDataSource} which supports protocol independent source URLs and falls back
 * to http if the https connection could not be established.
 * Source URLs starting with "//" are opened over HTTPS first.
 */
class HttpsFallbackDataSource extends RedirectRemappingDataSource {

    private static final Logger logger = LoggerFactory.getLogger(HttpsFallbackDataSource.class);

    public HttpsFallbackDataSource(String userAgent,
                                   Predicate<String> contentTypePredicate,
                                   TransferListener<? super DefaultHttpDataSource> listener, int
                                               connectTimeoutMillis,
                                   int readTimeoutMillis,
                                   boolean allowCrossProtocolRedirects,
                                   RequestProperties defaultRequestProperties) {

        super(userAgent, contentTypePredicate, listener, connectTimeoutMillis,
            readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        if (dataSpec.uri.toString().startsWith("//")) {
            DataSpec httpsDataSpec = DataSpecUtil.withUri(
                dataSpec,
                Uri.parse("https:" + dataSpec.uri.toString())
            );

            try {
                return super.open(httpsDataSpec);
            } catch (IOException e) {
                logger.debug("open: can not open source over https, falling back to http.");
                // HttpDataSourceException is an IOException, so any failure of the HTTPS open,
                // including an error status, triggers the HTTP retry. A failure of the retry
                // propagates to the caller.
                return super.open(DataSpecUtil.withUri(
                    dataSpec,
                    Uri.parse("http:" + dataSpec.uri.toString())
                ));
            }
        } else {
            return super.open(dataSpec);
        }
    }
}
