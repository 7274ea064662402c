package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Xiaomi MiPush SDK's message: its extras as a string map. */
public class MiPushMessage {

    private final Map<String, String> extra = new HashMap<>();

    /**
     * Holds every broadcast extra as text, not just the message's extras.
     */
    MiPushMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    extra.put(key, String.valueOf(value));
                }
            }
        }
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
