/*
 * DASH media source: an AdaptiveSource tagged MediaSourceType.DASH with the given URL. Parcel
 * handling is inherited, and CREATOR lets Parcel rebuild one through the protected constructor.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;

public class DASHSource extends AdaptiveSource {

    public static final Creator<DASHSource> CREATOR = new Creator<DASHSource>() {
        @Override
        public DASHSource createFromParcel(Parcel source) {
            return new DASHSource(source);
        }

        @Override
        public DASHSource[] newArray(int size) {
            return new DASHSource[size];
        }
    };

    public DASHSource(String url) {
        super(MediaSourceType.DASH, url);
    }

    protected DASHSource(Parcel in) {
        super(in);
    }
}
