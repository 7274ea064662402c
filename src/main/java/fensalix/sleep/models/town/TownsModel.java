/*
 * Gson shape for a town list response. Either getter returns null when its key is missing from the
 * JSON.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TownsModel
{
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("towns") private List<Town> towns;

    public List<Town> getTowns()
    {
        return towns;
    }

    public Date getUpdatedAt()
    {
        return updatedAt;
    }
}
