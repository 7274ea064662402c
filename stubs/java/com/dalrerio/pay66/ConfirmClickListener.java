package com.dalrerio.pay66;

import android.view.View;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The confirm button starts the payment. */
public class ConfirmClickListener implements View.OnClickListener {

    private final PayActivity activity;

    public ConfirmClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayActivity.startPay(activity);
    }
}
