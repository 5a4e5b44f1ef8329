// Stand-in for ExoPlayer 2.8: renews and checks offline DRM licenses. The plain engine has no
// content decryption module: a renewal request is the stored key set, sent to the license server
// over HTTP, whose answer is the new key set; and the engine holds no keys, so no key set it is
// asked about has time left.
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class OfflineLicenseHelper<T> {

    private final String licenseUrl;
    private final HttpDataSource.Factory httpDataSourceFactory;

    private OfflineLicenseHelper(String licenseUrl, HttpDataSource.Factory httpDataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
            String defaultLicenseUrl, HttpDataSource.Factory httpDataSourceFactory) throws UnsupportedDrmException {
        return new OfflineLicenseHelper<>(defaultLicenseUrl, httpDataSourceFactory);
    }

    /** Throws an HttpDataSource exception when the license server refuses. */
    public synchronized byte[] renewLicense(byte[] offlineLicenseKeySetId) throws IOException {
        DataSpec request = new DataSpec(Uri.parse(licenseUrl), offlineLicenseKeySetId, 0, 0, C.LENGTH_UNSET, null, 0);
        DataSourceInputStream input = new DataSourceInputStream(httpDataSourceFactory.createDataSource(), request);
        try {
            return Util.toByteArray(input);
        } finally {
            Util.closeQuietly(input);
        }
    }

    /** The seconds left on the license and on its playback. */
    public synchronized Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId) {
        return Pair.create(0L, 0L);
    }
}
