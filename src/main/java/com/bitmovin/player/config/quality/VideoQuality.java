package com.bitmovin.player.config.quality;

/**
 * Video quality object.
 */
public class VideoQuality extends Quality
{
    /**
     * Video quality constructor.
     * @param id the ID of the quality.
     * @param label short label of the quality.
     * @param bitrate bitrate of quality in bps
     * @param frameRate the frame rate
     * @param width the video width
     * @param height the video height
     */
    public VideoQuality(String id, String label, int bitrate, float frameRate, int width, int height)
    {
        super(id, label, bitrate);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /**
     * Returns the video width.
     * @return the video width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the video height.
     * @return the video height
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the frame rate of this quality.
     * @return the frame rate
     */
    public float getFrameRate()
    {
        return frameRate;
    }

    private int width;
    private int height;
    private float frameRate;

    /**
     * Equality requires the superclass fields plus width, height and frame rate to match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof VideoQuality))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        VideoQuality that = (VideoQuality) o;

        if (width != that.width)
        {
            return false;
        }
        if (height != that.height)
        {
            return false;
        }
        // Float.compare treats NaN as equal to itself and +0.0f as different from -0.0f, unlike
        // ==.
        return Float.compare(that.frameRate, frameRate) == 0;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        // +0.0f hashes to 0, while -0.0f hashes by its bit pattern, which keeps hashCode in line
        // with Float.compare in equals.
        result = 31 * result + (frameRate != +0.0f ? Float.floatToIntBits(frameRate) : 0);
        return result;
    }
}
