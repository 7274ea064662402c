package fensalix.sleep.data;

import fensalix.sleep.models.BuildingType;

/**
 * The building type catalogue as the main screen reads it; the catalogue itself is
 * constants.BuildingTypes.
 */
public class BuildingTypes {
    public static BuildingType get(int gid) {
        return fensalix.sleep.constants.BuildingTypes.getByGid(gid);
    }

    public static BuildingType pickNext(java.util.Random random) {
        return fensalix.sleep.constants.BuildingTypes.random(random);
    }
}
