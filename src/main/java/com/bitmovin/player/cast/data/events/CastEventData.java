/*
 * Turns one receiver event JSON object into a name plus a typed player event, with Gson routing
 * parsing through the nested Deserializer. The deserializer checks for a name, looks it up in the
 * registry, and reads the data member with the class found there; any failure along the way aborts
 * the whole message with an exception.
 */
package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * An event pushed by the cast receiver: its name, and its data read into the event class that
 * {@link EventRegistry#listenerEvents} registers for the name.
 */
@JsonAdapter(CastEventData.Deserializer.class)
public class CastEventData {
    private String eventName;
    private BitmovinPlayerEvent data;

    public CastEventData(String eventName, BitmovinPlayerEvent data) {
        this.eventName = eventName;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public BitmovinPlayerEvent getData() {
        return data;
    }

    static class Deserializer implements JsonDeserializer<CastEventData> {
        @Override
        public CastEventData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsJsonObject throws if the element is not a JSON object, such as an array or a
            // bare string.
            JsonObject jsonObject = json.getAsJsonObject();
            // A missing name aborts parsing with JsonParseException rather than yielding an event
            // with no type.
            if (!jsonObject.has("eventName")) {
                throw new JsonParseException("Could not find eventName");
            }
            String eventName = jsonObject.get("eventName").getAsString();
            EventDescriptor eventDescriptor = EventRegistry.listenerEvents.get(eventName);
            // Without a descriptor there is no class to read data into, so an unregistered name
            // fails the whole message here.
            if (eventDescriptor == null) {
                throw new JsonParseException("Unsupported event: " + eventName);
            }
            // If the registry maps a name to TimeChangedEvent, data {"time": 12.5} gives an event
            // whose getTime returns 12.5; an absent data member yields null data, not an error.
            BitmovinPlayerEvent data = context.deserialize(jsonObject.get("data"), eventDescriptor.getEventClass());
            return new CastEventData(eventName, data);
        }
    }
}
