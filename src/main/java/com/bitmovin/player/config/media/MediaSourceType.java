/*
 * Lists the media source formats and parcels each as its ordinal int; SourceItem stores one to
 * record which of its source fields is set.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;
import android.os.Parcelable;

public enum MediaSourceType implements Parcelable {
    DASH,
    SMOOTH,
    HLS,
    PROGRESSIVE;

    public static final Creator<MediaSourceType> CREATOR = new Creator<MediaSourceType>() {
        @Override
        public MediaSourceType createFromParcel(Parcel source) {
            // Indexing values() requires the same constant order on writer and reader; an
            // out-of-range int throws ArrayIndexOutOfBoundsException.
            return MediaSourceType.values()[source.readInt()];
        }

        @Override
        public MediaSourceType[] newArray(int size) {
            return new MediaSourceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
