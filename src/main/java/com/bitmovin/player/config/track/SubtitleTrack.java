package com.bitmovin.player.config.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.services.subtitles.DelegatingSubtitleTrackController;

/**
 * A subtitle track; a side-loaded one has a URL, one that is part of the stream has an empty URL.
 * Its controller passes cues on to whatever the player attaches to it.
 */
public class SubtitleTrack extends Track
{
    private String mimeType;
    private String language;
    /**
     * transient keeps the controller out of Gson's JSON; it is not parceled either.
     */
    private transient DelegatingSubtitleTrackController controller = new DelegatingSubtitleTrackController();

    public SubtitleTrack(String url)
    {
        // Has no label, mime type or language, and is not the default; Track gives it a random id.
        this(url, null, null, null, false, null);
    }

    public SubtitleTrack(String url, String label, String id, boolean isDefault, String language)
    {
        this(url, null, label, id, isDefault, language);
    }

    public SubtitleTrack(String url, String mimeType, String label, String id, boolean isDefault, String language)
    {
        super(url, TrackType.TEXT, id, label, isDefault);
        this.mimeType = mimeType;
        this.language = language;
    }

    private SubtitleTrack(Parcel in)
    {
        // Track's fields come first, then mimeType and language, in the order writeToParcel writes
        // them.
        super(in);
        mimeType = in.readString();
        language = in.readString();
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Never returns null. A track has one controller, which is created on first use if it is
     * missing.
     */
    public SubtitleTrackController getController()
    {
        // Gson and parceling create tracks without running the field initializer.
        if (controller == null)
        {
            controller = new DelegatingSubtitleTrackController();
        }
        return controller;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass writes first, so the Parcel constructor can read Track's fields before
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mimeType);
        dest.writeString(language);
    }

    public static final Parcelable.Creator<SubtitleTrack> CREATOR = new Parcelable.Creator<SubtitleTrack>()
    {
        @Override
        public SubtitleTrack createFromParcel(Parcel in)
        {
            return new SubtitleTrack(in);
        }

        @Override
        public SubtitleTrack[] newArray(int size)
        {
            return new SubtitleTrack[size];
        }
    };
}
