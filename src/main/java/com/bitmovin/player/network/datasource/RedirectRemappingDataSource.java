/*
 * Follows HTTP redirects itself and remembers where each requested URL ended up, so later opens of
 * that URL go straight to the final location. When remapping is on, open first swaps the URI for
 * any recorded destination. makeConnection then follows redirect hops one by one, recording each
 * through recordRedirect before moving on. The hop map is a plain HashMap held per instance. With
 * remapping off, open and makeConnection defer to DefaultHttpDataSource unchanged.
 */
package com.bitmovin.player.network.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link DefaultHttpDataSource} that keeps track of redirects and remaps URLs.
 * This is done by keeping a map of src-to-dest redirects and overwrites the destination according
 * to the content of this map before resolving the actual redirect.
 */
public class RedirectRemappingDataSource extends DefaultHttpDataSource {

    private boolean remapRedirects = false;
    /**
     * Maps a URL that was requested to the last known destination of its redirect chain; entries
     * are never removed.
     */
    private Map<Uri, Uri> redirectMap = new HashMap<>();

    public RedirectRemappingDataSource(String userAgent,
                                       Predicate<String> contentTypePredicate,
                                       TransferListener<? super DefaultHttpDataSource> listener,
                                       int connectTimeoutMillis,
                                       int readTimeoutMillis,
                                       boolean allowCrossProtocolRedirects,
                                       RequestProperties defaultRequestProperties) {
        super(userAgent,
            contentTypePredicate,
            listener,
            connectTimeoutMillis,
            readTimeoutMillis,
            allowCrossProtocolRedirects,
            defaultRequestProperties);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        return super.open(remapRedirects ? remapSpec(dataSpec) : dataSpec);
    }

    private DataSpec remapSpec(DataSpec originalDataSpec) {
        // Matches only the exact URI of an earlier request, so a URI with a different query string
        // is not remapped.
        Uri newUri = redirectMap.get(originalDataSpec.uri);
        if (newUri != null) {
            return DataSpecUtil.withUri(originalDataSpec, newUri);
        } else {
            return originalDataSpec;
        }
    }

    private void recordRedirect(Uri source, Uri target) {
        // Extends an existing chain instead of adding a hop. Example: A redirects to B, giving
        // {A:B}; then B redirects to C, and the entry becomes {A:C} with no entry for B. Only the
        // first matching entry in iteration order is updated.
        for (Map.Entry<Uri, Uri> redirectEntry : redirectMap.entrySet()) {
            if (Util.areEqual(redirectEntry.getValue(), source)) {
                redirectEntry.setValue(target);
                return;
            }
        }

        // If the source is already a key, its recorded destination is kept.
        if (!redirectMap.containsKey(source)) {
            redirectMap.put(source, target);
        }
    }

    @Override
    protected HttpURLConnection makeConnection(DataSpec dataSpec) throws IOException {
        // With remapping off, the library's own redirect handling runs and nothing is recorded.
        if (!remapRedirects) {
            return super.makeConnection(dataSpec);
        }

        // The range and gzip flag are reused for every hop; only the URL and the body change along
        // the chain.
        URL url = new URL(dataSpec.uri.toString());
        byte[] postBody = dataSpec.postBody;
        long position = dataSpec.position;
        long length = dataSpec.length;
        boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);

        int redirectCount = 0;
        // The check runs before the increment, so at most 21 connections are tried. If all 21 are
        // redirects, the exception reports a count of 22.
        while (redirectCount++ <= 20) {
            HttpURLConnection connection = makeConnection(
                url, postBody, position, length, allowGzip, false);
            int responseCode = connection.getResponseCode();

            // 300 to 303 are followed for any request. 307 and 308 are followed only when there is
            // no body, because those codes require the method and body to be kept.
            if (responseCode == HttpURLConnection.HTTP_MULT_CHOICE
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                || (postBody == null
                && (responseCode == 307 /* HTTP_TEMP_REDIRECT */
                || responseCode == 308 /* HTTP_PERM_REDIRECT */))) {

                // Redirects that are followed send no body on the next hop, so a later 307 or 308
                // in the chain is followed as well.
                postBody = null;
                String location = connection.getHeaderField("Location");
                connection.disconnect();

                // A missing Location header, a scheme other than http or https, or a disallowed
                // scheme change throws a ProtocolException out of makeConnection.
                URL redirectUrl = resolveRedirect(url, location, allowCrossProtocolRedirects);

                // record redirect
                recordRedirect(Uri.parse(url.toString()), Uri.parse(redirectUrl.toString()));

                url = redirectUrl;

            } else {
                // Any status that is not followed, including error codes, is returned for the
                // caller to check.
                return connection;
            }
        }

        // We exhausted the maximum number of redirects.
        throw new NoRouteToHostException("Too many redirects: " + redirectCount);
    }

    /**
     * Turning this off keeps the recorded map, and it is used again once remapping is turned back
     * on.
     */
    public void setRemapRedirects(boolean remapRedirects) {
        this.remapRedirects = remapRedirects;
    }

    private static URL resolveRedirect(URL originalUrl, String location,
                                       boolean allowCrossProtocolRedirects) throws IOException {
        if (location == null) {
            throw new ProtocolException("Null location redirect");
        }

        // Form the new url.
        URL url = new URL(originalUrl, location);

        // Check that the protocol of the new url is supported.
        String protocol = url.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);
        }

        // Reject protocol changes unless cross-protocol redirects are allowed.
        if (!allowCrossProtocolRedirects && !protocol.equals(originalUrl.getProtocol())) {
            throw new ProtocolException("Disallowed cross-protocol redirect ("
                + originalUrl.getProtocol() + " to " + protocol + ")");
        }

        return url;
    }
}
