/*
 * Binds the Smooth Streaming source type to a manifest URL and supplies the CREATOR that rebuilds
 * a parceled one as a SmoothSource through MediaSource's parcel layout.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;

public class SmoothSource extends AdaptiveSource {

    public static final Creator<SmoothSource> CREATOR = new Creator<SmoothSource>() {
        @Override
        public SmoothSource createFromParcel(Parcel source) {
            return new SmoothSource(source);
        }

        @Override
        public SmoothSource[] newArray(int size) {
            return new SmoothSource[size];
        }
    };

    public SmoothSource(String url) {
        super(MediaSourceType.SMOOTH, url);
    }

    protected SmoothSource(Parcel in) {
        super(in);
    }
}
