/*
 * Base for DRM settings: a license URL, the DRM scheme UUID and optional HTTP headers, all of
 * which can be written to and read back from a Parcel. Builder collects the values, and build
 * picks the concrete subclass by UUID; only the Widevine UUID is handled, and any other throws
 * UnsupportedDrmException. The parcel layout is the license URL, the UUID wrapped in ParcelUuid, a
 * header count, then key and value string pairs. Subclasses append their own fields after these.
 */
package com.bitmovin.player.config.drm;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class DRMConfiguration implements Parcelable {

    private String licenseUrl;
    private UUID uuid;
    private Map<String, String> httpHeaders;

    public DRMConfiguration(String licenseUrl, UUID uuid) {
        this.licenseUrl = licenseUrl;
        this.uuid = uuid;
        // Headers start null; writeToParcel then writes a count of zero.
        this.httpHeaders = null;
    }

    protected DRMConfiguration(Parcel in) {
        licenseUrl = in.readString();
        ParcelUuid parcelUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        uuid = parcelUuid.getUuid();
        int httpHeaderSize = in.readInt();
        // A count of zero leaves httpHeaders null, so an empty header map that was written out
        // comes back as null, not as an empty map.
        if (httpHeaderSize > 0) {
            httpHeaders = new HashMap<>(httpHeaderSize);
            for (int i = 0; i < httpHeaderSize; ++i)
                httpHeaders.put(in.readString(), in.readString());
        }
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public static class Builder {

        private String licenseUrl;

        private UUID uuid;

        private HashMap<String, String> httpHeaders;

        public Builder licenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public Builder uuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder httpHeaders(HashMap<String, String> headers) {
            this.httpHeaders = headers;
            return this;
        }

        public Builder putHttpHeader(String key, String value) {
            // Creates the map on first use, so headers can be added without calling httpHeaders
            // first.
            if (this.httpHeaders == null)
                this.httpHeaders = new HashMap<>();
            this.httpHeaders.put(key, value);
            return this;
        }

        public DRMConfiguration build() throws UnsupportedDrmException {
            DRMConfiguration drmConfiguration = null;
            // UUIDs are compared by their string form; a null uuid throws NullPointerException
            // here, so uuid must be set before build.
            if (StringUtils.equals(this.uuid.toString(), WidevineConfiguration.UUID.toString())) {
                drmConfiguration = new WidevineConfiguration(this.licenseUrl);
            } else {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
            }
            // Passes the builder's own map, so later putHttpHeader calls on this builder also
            // change the built configuration.
            drmConfiguration.setHttpHeaders(this.httpHeaders);
            return drmConfiguration;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.licenseUrl);

        // UUID is not Parcelable, so it is wrapped in ParcelUuid at this position, and the Parcel
        // constructor unwraps it at the same position.
        dest.writeParcelable(new ParcelUuid(uuid), flags);

        if (this.httpHeaders != null) {
            dest.writeInt(this.httpHeaders.size());
            for (Map.Entry<String, String> httpHeaderEntry : this.httpHeaders.entrySet()) {
                dest.writeString(httpHeaderEntry.getKey());
                dest.writeString(httpHeaderEntry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }
}
