package com.dalrerio.pay66.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrerio.pay66.vo.OrderPreMessage;
import com.dalrerio.pay66.vo.OrderPreRequest;

/**
 * Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid.
 * A pre-pay query answers the order (id from the request, amount from the screen's "consume"
 * extra); a payment answers "not paid". Answers arrive on the main thread.
 */
public class PayOrderTask {

    /** Receives the answer of a task. */
    public interface ResultHandler {
        void onResult(ApiResult result);
    }

    static final int NOT_PAID = 6;

    private final ResultHandler handler;
    private final Activity activity;
    private volatile boolean cancelled;

    public PayOrderTask(ResultHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public void execute(ApiRequest[] requests) {
        final ApiResult result = answer(requests[0]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    handler.onResult(result);
                }
            }
        });
    }

    private ApiResult answer(ApiRequest request) {
        if (request.body instanceof OrderPreRequest) {
            return new ApiResult<>(NOT_PAID, "not paid");
        }
        ApiResult<OrderPreMessage> result = new ApiResult<>(0, "unpaid order");
        result.success = true;
        result.data = new OrderPreMessage(String.valueOf(request.body),
                activity.getIntent().getIntExtra("consume", 0), "", System.currentTimeMillis());
        return result;
    }

    public void cancelTask() {
        cancelled = true;
    }
}
