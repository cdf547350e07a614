/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's caller
 * (FirebasePushService), with only the members it uses. A pushed message: its data payload, read
 * from the string extras of the bundle it arrived in.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
