/*
 * Gson shape for a response pairing a TownBlock with a balance figure; a missing balance key
 * leaves it at 0.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import fensalix.sleep.models.town.block.TownBlock;

public class BlockTypeBlockModel
{
    @SerializedName("balance") private int balance;
    @SerializedName("block") private TownBlock block;

    public int getBalance()
    {
        return balance;
    }

    public TownBlock getBlock()
    {
        return block;
    }
}
