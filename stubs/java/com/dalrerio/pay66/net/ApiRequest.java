package com.dalrerio.pay66.net;

import android.content.Context;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. A request: its path and body. */
public class ApiRequest {

    public final Context context;
    public final String path;
    public final Object body;

    public ApiRequest(Context context, String path, Object body) {
        this.context = context;
        this.path = path;
        this.body = body;
    }
}
