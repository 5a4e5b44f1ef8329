/*
 * Holds an optional callback for preprocessing HTTP requests, which can be read and replaced
 * through its getter and setter. The class is Parcelable through CREATOR, but parcelling carries
 * no state, so only the in-memory instance keeps the callback.
 */
package com.bitmovin.player.config.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.bitmovin.player.config.Configuration;

public class NetworkConfiguration extends Configuration
{
    private PreprocessHttpRequestCallback preprocessHttpRequestCallback = null;

    @Nullable
    public PreprocessHttpRequestCallback getPreprocessHttpRequestCallback()
    {
        return preprocessHttpRequestCallback;
    }

    public void setPreprocessHttpRequestCallback(@Nullable PreprocessHttpRequestCallback callback)
    {
        preprocessHttpRequestCallback = callback;
    }

    /**
     * Writes nothing, so the callback, which lives only in this object, does not travel through a
     * Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    public static final Parcelable.Creator<NetworkConfiguration> CREATOR =
            new Parcelable.Creator<NetworkConfiguration>()
            {
                @Override
                public NetworkConfiguration createFromParcel(Parcel in)
                {
                    // Reads nothing back, so the result always has a null callback whatever the
                    // written instance held.
                    return new NetworkConfiguration();
                }

                @Override
                public NetworkConfiguration[] newArray(int size)
                {
                    return new NetworkConfiguration[size];
                }
            };

    public NetworkConfiguration()
    {
    }
}
