package fensalix.sleep.data;

import fensalix.sleep.models.Building2;

/**
 * The building type catalogue as the main screen reads it; the catalogue itself is
 * constants.BuildingTypes.
 */
public class BuildingTypes {
    public static Building2 get(int gid) {
        return fensalix.sleep.constants.BuildingTypes.getByGid(gid);
    }

    public static Building2 pickNext(java.util.Random random) {
        return fensalix.sleep.constants.BuildingTypes.random(random);
    }
}
