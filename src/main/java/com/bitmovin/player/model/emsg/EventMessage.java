package com.bitmovin.player.model.emsg;

import com.bitmovin.player.model.Metadata;
import com.bitmovin.player.util.PlayerUtils;

import java.util.Arrays;

/**
 * Represents a single piece of event message metadata.
 */
@SuppressWarnings("unused")
public class EventMessage implements Metadata.Entry {

    public static final String TYPE = "EMSG";

    /**
     * A URI identifying the scheme for the event message.
     */
    public final String schemeIdUri;
    /**
     * The value for the event message.
     */
    public final String value;
    /**
     * The duration of the event message.
     */
    public final long durationMs;
    /**
     * The id of the event message.
     */
    public final long id;
    /**
     * The body of the event message.
     */
    public final byte[] messageData;

    public EventMessage(String schemeIdUri, String value, long durationMs, long id,
            byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventMessage)) {
            return false;
        }
        EventMessage other = (EventMessage) o;
        // Two messages are equal only when every field matches, with the message body compared by
        // content rather than by array identity.
        return durationMs == other.durationMs
                && id == other.id
                && PlayerUtils.equalsNullSafe(schemeIdUri, other.schemeIdUri)
                && PlayerUtils.equalsNullSafe(value, other.value)
                && Arrays.equals(messageData, other.messageData);
    }

    @Override
    public int hashCode() {
        int result = schemeIdUri != null ? schemeIdUri.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        // The long is folded into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does, so equal messages always hash alike.
        result = 31 * result + (int) (durationMs ^ (durationMs >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        // Arrays.hashCode hashes the body by content, in line with the Arrays.equals check in
        // equals, and gives 0 for a null body.
        result = 31 * result + Arrays.hashCode(messageData);
        return result;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
