/*
 * Stand-in for Firebase Cloud Messaging 17.x (com.google.firebase.messaging.RemoteMessage): a
 * received message with its data payload; made from a map, so a caller can deliver one.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
