package com.dalrerio.pay66.vo;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The body of a payment request. */
public class OrderPreRequest {

    private String orderId;
    private int consume;
    private String payType;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
