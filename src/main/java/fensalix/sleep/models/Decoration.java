/*
 * Records which decoration type stands in a town and finds its footprint through the
 * DecorationTypes lookup, so Placeable's size methods follow the catalogue.
 */
package fensalix.sleep.models;

import fensalix.sleep.constants.DecorationTypes;
import fensalix.sleep.constants.Pattern;

/**
 * A decoration placed in a town, known by its type.
 */
public class Decoration extends Placeable {
    private final int typeId;

    public Decoration(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public Pattern getType() {
        // Null comes back when the lookup doesn't know the gid, and also when the type's pattern
        // string names no Pattern constant.
        DecorationType type = DecorationTypes.getByGid(typeId);
        return type == null ? null : type.getPattern();
    }
}
