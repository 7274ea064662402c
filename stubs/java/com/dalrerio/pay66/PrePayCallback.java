package com.dalrerio.pay66;

import com.dalrerio.pay66.net.ApiResult;
import com.dalrerio.pay66.net.PayOrderTask;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Hands the pre-pay answer to the pay screen. */
public class PrePayCallback implements PayOrderTask.ResultHandler {

    private final PayActivity activity;

    public PrePayCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        PayActivity.handlePrePayResult(activity, result);
    }
}
