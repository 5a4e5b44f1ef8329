/*
 * Wraps a single URL string so it can be sent in a Parcel; the string is the only parcel field,
 * written and read back in the same place.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource given by its URL, such as a poster image.
 */
public class URLResource implements Parcelable {
    private String url;

    public URLResource(String url) {
        this.url = url;
    }

    /**
     * CREATOR calls this to rebuild the resource from what writeToParcel wrote; a null url that
     * was written reads back as null.
     */
    protected URLResource(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<URLResource> CREATOR = new Creator<URLResource>() {
        @Override
        public URLResource createFromParcel(Parcel in) { return new URLResource(in); }
        @Override
        public URLResource[] newArray(int size) { return new URLResource[size]; }
    };
}
