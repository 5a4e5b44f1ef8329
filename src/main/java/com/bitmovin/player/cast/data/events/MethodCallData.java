package com.bitmovin.player.cast.data.events;

/**
 * Names the receiver method whose result a {@link CastResultData} carries.
 */
public class MethodCallData {
    /**
     * No constructor or setter sets it; it stays null unless deserialised.
     */
    private String name;

    public String getName() {
        return name;
    }
}
