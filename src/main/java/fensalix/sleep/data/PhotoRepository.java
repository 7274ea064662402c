/*
 * Builds a new list on each call with one Photo per building type and then one per decoration
 * type, each made from the type's image URL, in each catalogue's current order.
 */
package fensalix.sleep.data;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.DecorationTypes;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.DecorationType;
import fensalix.sleep.models.Photo;

/**
 * The pictures of the catalogue: every building type's and decoration type's image.
 */
public class PhotoRepository {
    public static List<Photo> getPhotos() {
        List<Photo> photos = new ArrayList<>();
        for (BuildingType type : BuildingTypes.getBuildingTypes()) {
            photos.add(new Photo(type.getImageUrl()));
        }
        for (DecorationType type : DecorationTypes.getDecorationTypes()) {
            photos.add(new Photo(type.getImageUrl()));
        }
        return photos;
    }
}
