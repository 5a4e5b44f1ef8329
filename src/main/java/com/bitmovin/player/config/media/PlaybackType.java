/*
 * Two-valued enum, SEQUENTIAL or SHUFFLE, that is parceled as its ordinal int.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;
import android.os.Parcelable;

public enum PlaybackType implements Parcelable {
    SEQUENTIAL,
    SHUFFLE;

    public static final Creator<PlaybackType> CREATOR = new Creator<PlaybackType>() {
        @Override
        public PlaybackType createFromParcel(Parcel source) {
            // Maps the int back through values(), so adding or reordering constants changes what
            // earlier written ints decode to.
            return PlaybackType.values()[source.readInt()];
        }

        @Override
        public PlaybackType[] newArray(int size) {
            return new PlaybackType[size];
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
