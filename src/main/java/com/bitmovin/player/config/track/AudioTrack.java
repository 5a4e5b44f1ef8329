/*
 * An audio track that adds a language to Track and fixes its type to AUDIO; a null id is replaced
 * by a random one in Track.
 */
package com.bitmovin.player.config.track;

/**
 * An audio track of the stream.
 */
public class AudioTrack extends Track
{
    private String language;

    public AudioTrack(String url, String label, String id, boolean isDefault, String language)
    {
        super(url, TrackType.AUDIO, id, label, isDefault);
        this.language = language;
    }

    public String getLanguage()
    {
        return language;
    }
}
