package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Stand-in for the Tencent XG push SDK's text message: the content (a JSON text) and the channel
 * that delivered it, read from the broadcast's extras "content" and "push_channel".
 */
public class XGPushTextMessage {

    private final String content;
    private final int pushChannel;

    XGPushTextMessage(Intent intent) {
        content = intent.getStringExtra("content");
        pushChannel = intent.getIntExtra("push_channel", 0);
    }

    public String getContent() {
        return content;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [content=" + content + "]";
    }
}
