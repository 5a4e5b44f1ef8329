/*
 * Progressive media source: a MediaSource tagged PROGRESSIVE with one URL. SourceItem keeps these
 * in a list, built from a single source or from several. CREATOR rebuilds one from a Parcel
 * through the protected constructor.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;

public class ProgressiveSource extends MediaSource {

    public static final Creator<ProgressiveSource> CREATOR = new Creator<ProgressiveSource>() {
        @Override
        public ProgressiveSource createFromParcel(Parcel source) {
            return new ProgressiveSource(source);
        }

        @Override
        public ProgressiveSource[] newArray(int size) {
            return new ProgressiveSource[size];
        }
    };

    public ProgressiveSource(String url) {
        super(MediaSourceType.PROGRESSIVE, url);
    }

    protected ProgressiveSource(Parcel in) {
        super(in);
    }
}
