package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.json.CastCallbackAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * A message from the cast receiver. The type tells what the data is: 0 a {@code PlayerState},
 * 1 a {@link CastEventData}, 2 a {@link CastResultData}.
 */
@JsonAdapter(CastCallbackAdapter.class)
public class CastMessage<T> {
    /**
     * The type alone decides what T holds; check it before casting data.
     */
    private int type;
    /**
     * T is erased at runtime, so the adapter, not the declared type, picks the class.
     */
    private T data;

    public CastMessage(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
