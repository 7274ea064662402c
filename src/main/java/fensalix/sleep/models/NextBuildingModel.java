package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The building type the user has ordered for the next night, and how it was ordered.
 */
public class NextBuildingModel {
    public enum OrderType {
        direct, lottery
    }

    @SerializedName("order_id") private int orderId;
    @SerializedName("gid") private int gid;
    @SerializedName("order_type") private String orderType;

    public int getOrderId() {
        return orderId;
    }

    public int getGid() {
        return gid;
    }

    public String getOrderType() {
        return orderType;
    }
}
