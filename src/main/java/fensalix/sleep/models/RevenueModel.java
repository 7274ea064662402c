package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The town's revenue (tax) that the user can claim: the amount waiting, its boost and the cap.
 */
public class RevenueModel {
    @SerializedName("revenue_available") private int revenueAvailable;
    @SerializedName("boost") private double boost;
    @SerializedName("max_revenue_amount") private int maxRevenueAmount;

    public int getRevenueAvailable() { return revenueAvailable; }
    public double getBoost() { return boost; }
    public int getMaxRevenueAmount() { return maxRevenueAmount; }
}
