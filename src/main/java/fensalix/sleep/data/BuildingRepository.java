package fensalix.sleep.data;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;

/**
 * The building index: one building for each type of the catalogue, in catalogue order.
 */
public class BuildingRepository {
    public static List<Building> getBuildings() {
        List<Building> buildings = new ArrayList<>();
        for (BuildingType type : BuildingTypes.getBuildingTypes()) {
            buildings.add(new Building(type.getGid()));
        }
        return buildings;
    }
}
