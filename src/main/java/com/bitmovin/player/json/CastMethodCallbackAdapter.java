/*
 * Deserializes a method call result in three steps. It reads methodCallData, looks up that
 * method's name in EventRegistry.requestEvents to learn the expected return type, and then
 * deserializes returnValue as that type into a CastResultData. Any missing field or unregistered
 * name raises JsonParseException.
 */
package com.bitmovin.player.json;

import com.bitmovin.player.cast.data.events.CastResultData;
import com.bitmovin.player.cast.data.events.EventRegistry;
import com.bitmovin.player.cast.data.events.MethodCallData;
import com.bitmovin.player.cast.data.events.MethodCallbackSpec;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CastMethodCallbackAdapter implements JsonDeserializer
{

    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        return deserializeMethodCallback(json, typeOfT, context);
    }

    public CastResultData deserializeMethodCallback(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jsonObject = json.getAsJsonObject();
        if (!jsonObject.has("methodCallData"))
        {
            throw new JsonParseException("Could not find methodCallData");
        }

        MethodCallData methodCallData = context.deserialize(jsonObject.get("methodCallData"), MethodCallData.class);
        // The registry decides the return type, so a name with no entry cannot be typed and is
        // rejected below.
        MethodCallbackSpec methodCallbackSpec = EventRegistry.requestEvents.get(methodCallData.getName());

        if (methodCallbackSpec == null){
            throw new JsonParseException("Unsupported method callback");
        }

        // Checked after the registry lookup, so an unregistered method is reported as unsupported
        // even when returnValue is also absent.
        if (!jsonObject.has("returnValue"))
        {
            throw new JsonParseException("Could not find returnValue");
        }

        return new CastResultData<>(methodCallData, context.deserialize(jsonObject.get("returnValue"), methodCallbackSpec.getReturnType()));
    }
}
