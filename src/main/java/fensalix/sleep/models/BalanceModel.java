package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's balance after a paid action, and the building type it gave where it gave one.
 */
public class BalanceModel {
    @SerializedName("coin") private int coin;
    @SerializedName("ticket") private int ticket;
    @SerializedName("balance") private int balance;
    @SerializedName("building_type_id") private int buildingTypeId;

    public int getCoin() { return coin; }
    public int getTicket() { return ticket; }
    public int getBalance() { return balance; }
    public int getBuildingTypeId() { return buildingTypeId; }
}
