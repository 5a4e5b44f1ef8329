/*
 * Reports whether picture-in-picture can be used; the field and its getter both carry the
 * is-prefix.
 */
package com.bitmovin.player.api.event.data;

public class PictureInPictureAvailabilityChangedEvent extends BitmovinPlayerEvent {
    private boolean isPictureInPictureAvailable;

    public PictureInPictureAvailabilityChangedEvent(boolean isPictureInPictureAvailable) {
        this.isPictureInPictureAvailable = isPictureInPictureAvailable;
    }

    public boolean isPictureInPictureAvailable() {
        return isPictureInPictureAvailable;
    }
}
