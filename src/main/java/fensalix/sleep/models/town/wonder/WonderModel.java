/*
 * Gson target for a wonders response: the list of Wonder records plus the updated_at time sent
 * with them.
 */
package fensalix.sleep.models.town.wonder;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class WonderModel {
  @SerializedName("wonders")
  private List<Wonder> wonders;
  @SerializedName("updated_at")
  private Date updatedAt;

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public List<Wonder> getWonders() {
    return wonders;
  }
}
