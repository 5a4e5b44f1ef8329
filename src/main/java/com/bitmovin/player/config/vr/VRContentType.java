package com.bitmovin.player.config.vr;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum VRContentType implements Parcelable
{
    /**
     * A content that the player should not render in VR.
     */
    @SerializedName("none") NONE,
    /**
     * A content which contains a side-by-side pair of images, one image for a left eye, other one for right eye.
     */
    @SerializedName("sbs") SBS,
    /**
     * A content which contains single image used in both left and right eye views.
     */
    @SerializedName("single") SINGLE,
    @SerializedName("tab") TAB;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parcel form is the ordinal, so the order of the constants must stay stable.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<VRContentType> CREATOR = new Parcelable.Creator<VRContentType>()
    {
        @Override
        public VRContentType createFromParcel(Parcel in)
        {
            return VRContentType.values()[in.readInt()];
        }

        @Override
        public VRContentType[] newArray(int size)
        {
            return new VRContentType[size];
        }
    };
}
