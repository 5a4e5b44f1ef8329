/*
 * Base for tracks: url, type, id, label and default flag, fixed at construction and parceled in
 * one fixed order that a subclass extends by writing and reading after super.
 */
package com.bitmovin.player.config.track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A track of a source, such as a subtitle, audio or thumbnail track. A track created without an
 * id gets a random one, since tracks are selected by id.
 */
public abstract class Track implements Parcelable
{
    private String url;
    private TrackType type;
    private String id;
    private String label;
    private boolean isDefault;

    /**
     * Passes no id, no label and false for default, so the track gets a random UUID as its id.
     */
    public Track(String url, TrackType type)
    {
        this(url, type, null, null, false);
    }

    public Track(String url, TrackType type, String id, String label, boolean isDefault)
    {
        this.url = url;
        this.type = type;
        // A missing id becomes a random UUID string, so every track built here has a non-null id;
        // a given id is kept even if another track already uses it.
        this.id = id != null ? id : UUID.randomUUID().toString();
        this.label = label;
        this.isDefault = isDefault;
    }

    protected Track(Parcel in)
    {
        url = in.readString();
        type = in.readParcelable(TrackType.class.getClassLoader());
        id = in.readString();
        label = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        isDefault = in.readByte() != 0;
    }

    public String getUrl()
    {
        return url;
    }

    public TrackType getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public boolean getDefault()
    {
        return isDefault;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
        dest.writeParcelable(type, flags);
        dest.writeString(id);
        dest.writeString(label);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }
}
