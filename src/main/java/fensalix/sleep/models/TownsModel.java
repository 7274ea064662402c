/*
 * Gson response mapping a towns list and its updated_at time, each exposed by a getter.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TownsModel {
  @SerializedName("updated_at") private Date updatedAt;
  @SerializedName("towns") private List<Town> towns;

  public List<Town> getTowns() {
    return towns;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
