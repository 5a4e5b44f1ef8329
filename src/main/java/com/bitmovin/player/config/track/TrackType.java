/*
 * Names the kinds of track and parcels each constant as its ordinal, so the writing and reading
 * sides must share the same constant order.
 */
package com.bitmovin.player.config.track;

import android.os.Parcel;
import android.os.Parcelable;

public enum TrackType implements Parcelable
{
    /**
     * Subtitle (WebVTT file).
     */
    TEXT,
    /**
     * Subtitles thumbnail file (WebVTT sprite file).
     */
    THUMBNAIL,
    /**
     * Audio track.
     */
    AUDIO;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<TrackType> CREATOR = new Parcelable.Creator<TrackType>()
    {
        @Override
        public TrackType createFromParcel(Parcel in)
        {
            // Indexes values() by the stored ordinal: THUMBNAIL writes 1 and reads back
            // values()[1], and an int outside 0..2 throws ArrayIndexOutOfBoundsException.
            return TrackType.values()[in.readInt()];
        }

        @Override
        public TrackType[] newArray(int size)
        {
            return new TrackType[size];
        }
    };
}
