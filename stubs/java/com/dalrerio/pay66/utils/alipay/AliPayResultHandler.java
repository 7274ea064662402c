package com.dalrerio.pay66.utils.alipay;

import android.widget.Button;

import com.dalrerio.pay66.PayActivity;
import com.dalrerio.pay66.PayResultCallback;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Hands the payment answer to the pay screen. */
public class AliPayResultHandler extends PayResultCallback {

    public AliPayResultHandler(PayActivity activity, Button confirmButton) {
        super(activity);
    }
}
