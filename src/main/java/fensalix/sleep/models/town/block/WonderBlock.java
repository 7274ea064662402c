/*
 * A town block holding a single wonder: it takes no placeables and adds no decorations. Each
 * constructor records blockable type WonderType with the wonder's type gid, except the cursor one,
 * which reads them from the row.
 */
package fensalix.sleep.models.town.block;

import android.database.Cursor;
import android.graphics.Point;

import fensalix.sleep.constants.Pattern;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.models.town.wonder.Wonder;

public class WonderBlock extends TownBlock {

    private Wonder wonder;

    @Override
    public void decorate() {

    }

    @Override
    public boolean place(Placeable placeable) {
        return false;
    }

    public WonderBlock(Pattern pattern, Wonder wonder){
        super(pattern, 0, "WonderType", wonder.getTypeGid(), new Point(0, 0));
        this.wonder = wonder;
    }

    public WonderBlock(int townId, Point position, Pattern pattern, Wonder wonder){
        super(pattern, townId, "WonderType", wonder.getTypeGid(), position);
        this.wonder = wonder;
    }

    /**
     * The base cursor constructor leaves pattern at p1x1, so it is replaced here with the given
     * one.
     */
    public WonderBlock(Cursor cursor, Pattern pattern, Wonder wonder){
        super(cursor);
        this.pattern = pattern;
        this.wonder = wonder;
    }

    public Wonder getWonder(){
        return wonder;
    }
}
