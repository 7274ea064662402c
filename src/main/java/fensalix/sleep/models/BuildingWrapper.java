package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The request and response body around one building.
 */
public class BuildingWrapper {
    @SerializedName("building") private Building building;

    public BuildingWrapper(Building building) {
        this.building = building;
    }

    public Building getBuilding() { return building; }
}
