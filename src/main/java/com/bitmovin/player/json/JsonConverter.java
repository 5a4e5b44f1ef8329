package com.bitmovin.player.json;

import com.google.gson.Gson;

/**
 * The one Gson instance the player reads and writes JSON with. The types that need their own
 * form name their adapter with @JsonAdapter, so the instance needs no registrations.
 */
public final class JsonConverter
{
    /**
     * Gson instances are thread-safe, so one shared instance serves all callers.
     */
    private static final Gson instance = new Gson();

    public static Gson getInstance()
    {
        return instance;
    }

    private JsonConverter()
    {
    }
}
