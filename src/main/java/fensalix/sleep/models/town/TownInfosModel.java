/*
 * Gson shape for a response holding one town and an updated_at time. Only the town is exposed.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TownInfosModel
{
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("town") private Town town;

    public Town getTown()
    {
        return town;
    }
}
