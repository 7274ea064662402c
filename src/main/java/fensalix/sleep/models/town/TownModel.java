/*
 * Gson shape for a response pairing a town with a balance figure. Both are read through getters.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

public class TownModel
{
    @SerializedName("balance") private int balance;
    @SerializedName("town") private Town town;

    public int getBalance()
    {
        return balance;
    }

    public Town getTown()
    {
        return town;
    }
}
