/*
 * Gson response mapping the blocks array and its updated_at time; getTownBlocks returns the blocks
 * list.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TownBlocksModel {
  @SerializedName("updated_at") private Date updatedAt;
  @SerializedName("blocks") private List<TownBlock> blocks;

  public List<TownBlock> getTownBlocks() {
    return blocks;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
