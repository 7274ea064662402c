/*
 * Holds a payment order deserialized by Gson: goods name and object, order id, pay status and
 * trade number, exposed only through getters.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

public class LiuliuModel {

    @SerializedName("goodsName")
    private String goodsName;
    @SerializedName("goodsObject")
    private String goodsObject;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("payStatus")
    private String payStatus;
    /**
     * The JSON key outTradeNo is stored in txno and returned by getTxno.
     */
    @SerializedName("outTradeNo")
    private String txno;

    public String getOrderId() {
        return orderId;
    }

    public String getTxno() {
        return txno;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsObject() {
        return goodsObject;
    }
}
