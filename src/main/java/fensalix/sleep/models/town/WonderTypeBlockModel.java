/*
 * Gson shape for a response pairing a TownBlock with an inventory count. The count stays 0 when
 * its key is missing.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import fensalix.sleep.models.town.block.TownBlock;

public class WonderTypeBlockModel
{
    @SerializedName("block") private TownBlock block;
    @SerializedName("inventory_count") private int inventoryCount;

    public TownBlock getBlock()
    {
        return block;
    }

    public int getInventoryCount()
    {
        return inventoryCount;
    }
}
