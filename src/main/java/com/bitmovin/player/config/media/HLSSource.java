/*
 * Binds the HLS source type to a manifest URL and supplies an HLS CREATOR, so a parceled HLS
 * source comes back as an HLSSource through MediaSource's parcel layout.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;

public class HLSSource extends AdaptiveSource {

    public static final Creator<HLSSource> CREATOR = new Creator<HLSSource>() {
        @Override
        public HLSSource createFromParcel(Parcel source) {
            return new HLSSource(source);
        }

        @Override
        public HLSSource[] newArray(int size) {
            return new HLSSource[size];
        }
    };

    public HLSSource(String url) {
        super(MediaSourceType.HLS, url);
    }

    protected HLSSource(Parcel in) {
        super(in);
    }
}
