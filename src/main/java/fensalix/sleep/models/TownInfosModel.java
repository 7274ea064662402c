/*
 * Gson response holding one town and an updated_at time, read through two getters.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TownInfosModel {
  @SerializedName("updated_at") private Date updatedAt;
  @SerializedName("town") private Town town;

  public Town getTown() {
    return town;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
