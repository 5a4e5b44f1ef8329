/*
 * Reports new video dimensions as integer width and height plus a float aspect ratio, all three
 * supplied together by the constructor.
 */
package com.bitmovin.player.api.event.data;

public class VideoSizeChangedEvent extends BitmovinPlayerEvent {
    private int width;
    private int height;
    private float aspectRatio;

    /**
     * The ratio is stored as given rather than derived from width and height.
     */
    public VideoSizeChangedEvent(int width, int height, float aspectRatio) {
        this.width = width;
        this.height = height;
        this.aspectRatio = aspectRatio;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
