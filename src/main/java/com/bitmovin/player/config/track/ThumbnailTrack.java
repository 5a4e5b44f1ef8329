package com.bitmovin.player.config.track;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Thumbnails subtitle track object.
 */
public class ThumbnailTrack extends Track
{
    /**
     * Thumbnail track constructor.
     * @param url a URL of the thumbnail track file
     */
    public ThumbnailTrack(String url)
    {
        super(url, TrackType.THUMBNAIL);
    }

    /**
     * Thumbnail track constructor.
     * @param url a URL of the thumbnail track file
     * @param id an id of the track
     * @param label a label of the track
     * @param isDefault the track should be selected by default
     */
    @Deprecated
    public ThumbnailTrack(String url, String id, String label, boolean isDefault)
    {
        super(url, TrackType.THUMBNAIL, id, label, isDefault);
    }

    /**
     * Restores the fields written by the Track superclass. The track type comes from the parcel,
     * not from THUMBNAIL.
     */
    private ThumbnailTrack(Parcel in)
    {
        super(in);
    }

    /**
     * Required so that ThumbnailTrack instances come back as the subclass when unparcelled.
     */
    public static final Parcelable.Creator<ThumbnailTrack> CREATOR = new Parcelable.Creator<ThumbnailTrack>()
    {
        @Override
        public ThumbnailTrack createFromParcel(Parcel in)
        {
            return new ThumbnailTrack(in);
        }

        @Override
        public ThumbnailTrack[] newArray(int size)
        {
            return new ThumbnailTrack[size];
        }
    };
}
