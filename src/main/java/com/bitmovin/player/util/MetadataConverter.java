/*
 * Two static converters walk an engine Metadata by index, copy the fields of each entry they
 * recognise into the player's model classes, and wrap the collected list in a new player Metadata.
 * Kept entries stay in their original order. fromId3 keeps ID3 text-information and URL-link
 * frames, fromEventMessage keeps emsg event messages. When nothing is recognised the result is an
 * empty Metadata, not null. The private constructor leaves the static methods as the only way to
 * use the class.
 */
package com.bitmovin.player.util;

import com.bitmovin.player.model.Metadata;
import com.bitmovin.player.model.emsg.EventMessage;
import com.bitmovin.player.model.id3.TextInformationFrame;
import com.bitmovin.player.model.id3.UrlLinkFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the engine's metadata into the player's own metadata types. Entries of a kind the player
 * has no type for are left out.
 */
public final class MetadataConverter {

    /**
     * Example: entries [text frame, frame of another kind, URL frame] yield a Metadata of two
     * entries, the text frame then the URL frame.
     */
    public static Metadata fromId3(com.google.android.exoplayer2.metadata.Metadata metadata) {
        List<Metadata.Entry> entries = new ArrayList<>();
        for (int i = 0; i < metadata.length(); i++) {
            com.google.android.exoplayer2.metadata.Metadata.Entry entry = metadata.get(i);
            if (entry instanceof com.google.android.exoplayer2.metadata.id3.TextInformationFrame) {
                com.google.android.exoplayer2.metadata.id3.TextInformationFrame frame =
                        (com.google.android.exoplayer2.metadata.id3.TextInformationFrame) entry;
                entries.add(new TextInformationFrame(frame.id, frame.description, frame.value));
            } else if (entry instanceof com.google.android.exoplayer2.metadata.id3.UrlLinkFrame) {
                com.google.android.exoplayer2.metadata.id3.UrlLinkFrame frame =
                        (com.google.android.exoplayer2.metadata.id3.UrlLinkFrame) entry;
                entries.add(new UrlLinkFrame(frame.id, frame.description, frame.url));
            }
        }
        return new Metadata(entries);
    }

    /**
     * Only emsg entries are kept; ID3 frames in the same Metadata are dropped here, so ID3 data
     * goes through fromId3.
     */
    public static Metadata fromEventMessage(com.google.android.exoplayer2.metadata.Metadata metadata) {
        List<Metadata.Entry> entries = new ArrayList<>();
        for (int i = 0; i < metadata.length(); i++) {
            com.google.android.exoplayer2.metadata.Metadata.Entry entry = metadata.get(i);
            if (entry instanceof com.google.android.exoplayer2.metadata.emsg.EventMessage) {
                com.google.android.exoplayer2.metadata.emsg.EventMessage message =
                        (com.google.android.exoplayer2.metadata.emsg.EventMessage) entry;
                entries.add(new EventMessage(message.schemeIdUri, message.value, message.durationMs,
                        message.id, message.messageData));
            }
        }
        return new Metadata(entries);
    }

    private MetadataConverter() {
    }
}
