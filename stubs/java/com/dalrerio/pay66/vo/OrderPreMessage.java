package com.dalrerio.pay66.vo;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. An order as the pre-pay query answers it. */
public class OrderPreMessage {

    private final String orderId;
    private final int consume;
    private final String goodsName;
    private final long createTime;

    public OrderPreMessage(String orderId, int consume, String goodsName, long createTime) {
        this.orderId = orderId;
        this.consume = consume;
        this.goodsName = goodsName;
        this.createTime = createTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getConsume() {
        return consume;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
