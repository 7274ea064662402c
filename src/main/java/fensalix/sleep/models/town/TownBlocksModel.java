/*
 * Gson shape for a response holding a list of blocks and an updated_at time. It declares no
 * getters.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import fensalix.sleep.models.town.block.TownBlock;

public class TownBlocksModel
{
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("blocks") private List<TownBlock> blocks;

}
