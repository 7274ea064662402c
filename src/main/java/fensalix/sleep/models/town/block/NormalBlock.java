/*
 * A 3x3 town block with two ways in: tryPlace applies the area, grid and cell budgets, the
 * half-area filter and layout, while place appends without any check and stamps the block's
 * position, as done when rebuilding placements from storage. decorate adds filler sized by the
 * remaining area budget.
 */
package fensalix.sleep.models.town.block;

import android.database.Cursor;
import android.graphics.Point;

import java.util.Iterator;

import fensalix.sleep.models.Decoration;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.DBNRandomGenerator;

public class NormalBlock extends TownBlock {
    /**
     * Transient, so Gson neither writes nor reads these; every new or loaded block starts from the
     * full values.
     */
    private transient int areaBudget = 9;
    private transient int gridBudget = 4;
    private transient int cellBudget = 1;

    public NormalBlock() {
        this(new DBNRandomGenerator(0L));
    }

    public NormalBlock(DBNRandomGenerator generator) {
        super(generator);
    }

    public NormalBlock(int townId, String blockableType, int blockableGid, Point position) {
        super(townId, blockableType, blockableGid, position);
    }

    public NormalBlock(Cursor cursor) {
        super(cursor);
    }

    public boolean tryPlace(Placeable placeable) {
        int newAreaBudget = areaBudget - placeable.getType().getAreaCost();
        int newGridBudget = gridBudget - placeable.getType().getGridCost();
        int newCellBudget = cellBudget - placeable.getType().getCellCost();
        if(newAreaBudget < 0 || newGridBudget < 0 || newCellBudget < 0) return false;
        if(!super.addPlaceable(placeable, true)) return false;
        areaBudget = newAreaBudget;
        gridBudget = newGridBudget;
        cellBudget = newCellBudget;
        return true;
    }

    public void removePlacementAt(Point point) {
        Iterator<Placeable> itr = placeables.iterator();
        while(itr.hasNext()){
            // Removes every placeable at that position, not just the first.
            if(itr.next().getPosition().equals(point)) {
                itr.remove();
            }
        }
    }

    @Override
    public void decorate() {
        if(areaBudget <= 0 || getUsedArea() == 0) return;
        int decorationSize = 0;
        // With more than six area left the count is 2 plus nextInt(4); otherwise nextInt of the
        // remaining budget, which the guard above keeps positive.
        if(areaBudget > 6) decorationSize = 2 + random.nextInt(4);
        else decorationSize = random.nextInt(areaBudget);
        for(int i = 0 ; i < decorationSize ; i++){
            addPlaceable(new Decoration(45), false);
        }
    }

    @Override
    public boolean place(Placeable placeable) {
        placeables.add(placeable);
        placeable.setBlockPosition(getPosition());
        return true;
    }
}
