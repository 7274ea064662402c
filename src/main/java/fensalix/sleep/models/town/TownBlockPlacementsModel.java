/*
 * Gson shape for a response holding a list of placements and an updated_at time. It declares no
 * getters.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TownBlockPlacementsModel
{
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("placements") private List<TownBlockPlacement> placements;
}
