/*
 * Pairs a Metadata payload with a type string; both are stored as given, and the type value is not
 * checked.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.model.Metadata;

public class MetadataEvent extends BitmovinPlayerEvent {
    private Metadata metadata;
    private String type;

    public MetadataEvent(Metadata metadata, String type) {
        this.metadata = metadata;
        this.type = type;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getType() {
        return type;
    }
}
