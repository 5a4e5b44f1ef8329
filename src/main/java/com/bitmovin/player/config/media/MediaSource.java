/*
 * Base for sources: stores a type and a URL, both fixed at construction, and parcels them as the
 * type followed by the URL.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file or manifest of a given type, addressed by URL.
 */
public abstract class MediaSource implements Parcelable {

    private MediaSourceType type;
    private String url;

    public MediaSource(MediaSourceType type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Reads the type first and then the URL, the order writeToParcel writes them; subclasses pass
     * their parcel here.
     */
    protected MediaSource(Parcel in) {
        type = in.readParcelable(MediaSourceType.class.getClassLoader());
        url = in.readString();
    }

    public MediaSourceType getType() {
        return type;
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
        dest.writeParcelable(type, flags);
        dest.writeString(url);
    }
}
