/*
 * Gson response holding a list of town block placements and the time they were last updated,
 * exposed through two getters.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TownBlockPlacementsModel {
  @SerializedName("updated_at") private Date updatedAt;
  @SerializedName("placements") private List<TownBlockPlacement> placements;

  public List<TownBlockPlacement> getPlacements() {
    return placements;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
