package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.json.CastMethodCallbackAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * The result of a method called on the cast receiver, read into the type the method's
 * {@link MethodCallbackSpec} registers.
 */
@JsonAdapter(CastMethodCallbackAdapter.class)
public class CastResultData<T> {
    /**
     * Its name selects which registered spec the data was read with.
     */
    private MethodCallData methodCall;
    /**
     * Chosen per method at parse time, so T depends on methodCall's name.
     */
    private T data;

    public CastResultData(MethodCallData methodCall, T data) {
        this.methodCall = methodCall;
        this.data = data;
    }

    public MethodCallData getMethodCall() {
        return methodCall;
    }

    public T getData() {
        return data;
    }
}
