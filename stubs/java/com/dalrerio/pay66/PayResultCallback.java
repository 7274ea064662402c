package com.dalrerio.pay66;

import com.dalrerio.pay66.net.ApiResult;
import com.dalrerio.pay66.net.PayOrderTask;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Hands a payment answer to the pay screen (base of the Alipay and WeChat handlers). */
public class PayResultCallback implements PayOrderTask.ResultHandler {

    private final PayActivity activity;

    public PayResultCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        PayActivity.handlePayResult(activity, result);
    }
}
