package com.dalrerio.pay66.utils;

import com.dalrerio.pay66.net.ApiResult;
import com.google.gson.Gson;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. */
public class ResultSerializer {

    public static String serialize(ApiResult result) {
        return new Gson().toJson(result);
    }
}
