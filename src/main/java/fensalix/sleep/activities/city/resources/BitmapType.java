package fensalix.sleep.activities.city.resources;

import fensalix.sleep.constants.Pattern;

/**
 * The city tiles that CityResources caches.
 */
public enum BitmapType {
    ground, road, intersection, leftGroundDepth, rightGroundDepth;

    /**
     * The ground tile under a block of the given pattern; every pattern is tiled with one ground.
     */
    public static BitmapType groundFor(Pattern pattern) {
        return ground;
    }
}
