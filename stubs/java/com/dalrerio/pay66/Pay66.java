package com.dalrerio.pay66;

import android.app.Activity;

import com.dalrerio.pay66.net.ApiRequest;
import com.dalrerio.pay66.net.PayOrderTask;
import com.dalrerio.pay66.utils.PubInfo;

/**
 * Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid.
 * The pre-pay query answers the order as the screen was given it (id and amount), unpaid.
 */
public class Pay66 {

    public static PayOrderTask prePay(String orderId, PrePayCallback callback, Activity activity) {
        if (PubInfo.context == null) {
            PubInfo.context = activity.getApplicationContext();
        }
        PayOrderTask task = new PayOrderTask(callback, activity);
        task.execute(new ApiRequest[]{new ApiRequest(activity, "/restful/order/prePay", orderId)});
        return task;
    }
}
