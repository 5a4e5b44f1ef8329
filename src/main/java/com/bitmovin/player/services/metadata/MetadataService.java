/*
 * Forwards timed metadata from the playback engine to the event dispatcher while the service is
 * started. start registers a listener with the engine and stop removes it. Each non-empty batch is
 * converted and dispatched as one MetadataEvent. The type of the first entry decides the whole
 * batch: an Id3Frame makes it ID3, and anything else is treated as an event message.
 */
package com.bitmovin.player.services.metadata;

import com.bitmovin.player.api.event.data.MetadataEvent;
import com.bitmovin.player.api.event.listener.OnMetadataListener;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.util.MetadataConverter;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;

public class MetadataService extends ScopedService implements MetadataServiceApi
{
    private PlaybackEngine eventSource;
    private MetadataOutputListener metadataOutput;

    public MetadataService(ScopedServices scopedServices, PlaybackEngine eventSource)
    {
        super(MetadataServiceApi.class, scopedServices);

        this.eventSource = eventSource;
        // A single listener instance is kept so that stop removes exactly what start added.
        this.metadataOutput = new MetadataOutputListener();
    }

    @Override
    public void start()
    {
        super.start();

        this.eventSource.addMetadataOutput(metadataOutput);
    }

    @Override
    public void stop()
    {
        super.stop();

        this.eventSource.removeMetadataOutput(metadataOutput);
    }

    private EventDispatcher getEventEmitter()
    {
        return this.scopedServices.getService(EventDispatcher.class);
    }

    private final class MetadataOutputListener implements MetadataOutput
    {
        @Override
        public void onMetadata(Metadata metadata)
        {
            // Empty batches are dropped, since only the first entry is inspected to choose the
            // converter.
            if (metadata.length() > 0)
            {
                com.bitmovin.player.model.Metadata metadataEntry;
                String type;

                if (metadata.get(0) instanceof Id3Frame)
                {
                    metadataEntry = MetadataConverter.fromId3(metadata);
                    type = "ID3";
                }
                else
                {
                    metadataEntry = MetadataConverter.fromEventMessage(metadata);
                    type = "EMSG";
                }

                // The dispatcher is looked up for each batch rather than cached.
                MetadataService.this.getEventEmitter().dispatch(OnMetadataListener.class, new MetadataEvent(metadataEntry, type));
            }
        }
    }
}
