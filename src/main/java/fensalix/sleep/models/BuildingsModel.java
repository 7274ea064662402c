package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The buildings changed on the server since a time, and the time of this answer.
 */
public class BuildingsModel {
    @SerializedName("buildings") private List<Building> buildings;
    @SerializedName("updated_at") private Date updatedAt;

    public List<Building> getBuildings() { return buildings; }
    public Date getUpdatedAt() { return updatedAt; }
}
