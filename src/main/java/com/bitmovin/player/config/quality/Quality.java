/*
 * Base for stream qualities: an id, a label and a bitrate, with value equality over all three
 * fields.
 */
package com.bitmovin.player.config.quality;

/**
 * A selectable quality of a stream, identified by its id.
 */
public abstract class Quality
{
    private String id;
    private String label;
    private int bitrate;

    public Quality(String id, String label, int bitrate)
    {
        this.id = id;
        this.label = label;
        this.bitrate = bitrate;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The check is against Quality, not the exact class, so objects of any two Quality
        // subclasses are equal when id, label and bitrate all match.
        if (!(o instanceof Quality))
        {
            return false;
        }

        Quality that = (Quality) o;
        return bitrate == that.bitrate && (id == null ? that.id == null : id.equals(that.id))
                && (label == null ? that.label == null : label.equals(that.label));
    }

    @Override
    public int hashCode()
    {
        // A null id or label counts as 0; for example, both null with bitrate 500 gives 31 * (31 *
        // 0 + 0) + 500 = 500.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + bitrate;
        return result;
    }
}
