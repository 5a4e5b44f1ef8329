/*
 * Turns JSON into a CastMessage by reading an integer type code and deserializing the data field
 * into the class that code selects. The type field is checked and read before data is looked for.
 * Every malformed case raises JsonParseException rather than returning null, so callers get either
 * a typed message or an exception.
 */
package com.bitmovin.player.json;

import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.cast.data.events.CastEventData;
import com.bitmovin.player.cast.data.events.CastMessage;
import com.bitmovin.player.cast.data.events.CastResultData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CastCallbackAdapter implements JsonDeserializer
{
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        return deserializeMessage(json, typeOfT, context);
    }

    public CastMessage deserializeMessage(
            JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has("type"))
        {
            throw new JsonParseException("Could not find type");
        }

        int type = jsonObject.get("type").getAsInt();
        if (!jsonObject.has("data"))
        {
            throw new JsonParseException("Could not find data");
        }

        Object data;
        // Picks the target class from the code: {"type":1,"data":{...}} yields CastEventData and 2
        // yields CastResultData; any code other than 0, 1 or 2 is rejected.
        switch (type)
        {
            case 0: // player state
                data = context.deserialize(jsonObject.get("data"), PlayerState.class);
                break;
            case 1: // player event
                data = context.deserialize(jsonObject.get("data"), CastEventData.class);
                break;
            case 2: // method call result
                data = context.deserialize(jsonObject.get("data"), CastResultData.class);
                break;
            default:
                throw new JsonParseException("Invalid message type");
        }

        // Rejects a data field that deserializes to null, so a CastMessage is never built with
        // null data.
        if (data == null)
        {
            throw new JsonParseException("Invalid message data");
        }

        return new CastMessage<>(type, data);
    }
}
