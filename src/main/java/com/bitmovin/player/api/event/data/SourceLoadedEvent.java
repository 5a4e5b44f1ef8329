/*
 * Carries the SourceItem reference passed to the constructor for the source that was loaded.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.media.SourceItem;

public class SourceLoadedEvent extends BitmovinPlayerEvent {
    private SourceItem sourceItem;

    public SourceLoadedEvent(SourceItem sourceItem) {
        this.sourceItem = sourceItem;
    }

    public SourceItem getSourceItem() {
        return sourceItem;
    }
}
