package com.dalrerio.pay66.utils;

import android.content.Context;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Shared state: the application context and the app's payment listener. */
public class PubInfo {

    /** Receives the outcome of a payment. */
    public interface PayListener {
        void onSuccess(String result);

        void onError(int code, String message);
    }

    public enum PayType {
        AliPay, WxPay
    }

    public static Context context;

    /** The app sets none in this tree, so the outcome is dropped unless a listener is put here. */
    public static PayListener payListener = new PayListener() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    public static PayListener getPayListener() {
        return payListener;
    }
}
