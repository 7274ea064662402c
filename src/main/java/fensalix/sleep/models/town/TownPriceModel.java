/*
 * Gson shape for a response that carries a single price value.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

public class TownPriceModel
{
    @SerializedName("price") private int price;

    public int getPrice()
    {
        return price;
    }
}
