package com.bitmovin.player.json;

import com.bitmovin.player.config.advertising.AdItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads an ad schedule given either as an array of ad items or as an object whose values are ad
 * items keyed by a name of the caller's choice (e.g. {"pre-roll": {...}}); the names are dropped.
 * It writes the schedule as an array.
 */
public class AdvertisingScheduleAdapter implements JsonSerializer<AdItem[]>, JsonDeserializer<AdItem[]>
{
    @Override
    public JsonElement serialize(AdItem[] schedule, Type typeOfSrc, JsonSerializationContext context)
    {
        // Passing AdItem[].class writes a plain JSON array of items, so the keyed-object form is
        // never written.
        return context.serialize(schedule, AdItem[].class);
    }

    @Override
    public AdItem[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        if (json.isJsonArray())
        {
            return context.deserialize(json, AdItem[].class);
        }
        // Strings, numbers and booleans are rejected here.
        if (!json.isJsonObject())
        {
            throw new JsonParseException("An ad schedule must be an array or an object");
        }
        List<AdItem> items = new ArrayList<>();
        // Items keep the object's key order. An empty object gives an empty schedule.
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet())
        {
            items.add((AdItem) context.deserialize(entry.getValue(), AdItem.class));
        }
        return items.toArray(new AdItem[items.size()]);
    }
}
