package com.dalrerio.pay66.net;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. An answer: whether it succeeded, its code and message, and its data. */
public class ApiResult<T> {

    public boolean success;
    public int code;
    public String message;
    public T data;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
