package com.bitmovin.player.config.quality;

/**
 * Audio quality object.
 */
public class AudioQuality extends Quality
{
    /**
     * Audio quality constructor.
     * @param id the ID of the quality
     * @param label short label of the quality
     * @param bitrate bitrate of quality in bps
     */
    public AudioQuality(String id, String label, int bitrate)
    {
        super(id, label, bitrate);
    }

    /**
     * Only another AudioQuality can compare equal, so audio and video qualities with the same id,
     * label and bitrate never match.
     */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof AudioQuality && super.equals(o);
    }
}
