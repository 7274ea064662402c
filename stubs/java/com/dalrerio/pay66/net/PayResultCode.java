package com.dalrerio.pay66.net;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Result codes handed to the payment listener. */
public enum PayResultCode {
    API_PAY_SUCCESS(0, "paid"),
    API_PAY_BREAK(1, "payment stopped"),
    API_APK_ALIPAY_NOT_SUPPORT(2, "Alipay is not installed"),
    API_APK_WXPAY_NOT_SUPPORT(3, "WeChat is not installed"),
    API_APK_EAGLE_NOT_SUPPORT(4, "the payment helper app is not installed"),
    APP_UNKOWN(5, "unknown payment type");

    public final int code;
    public final String msg;

    PayResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
