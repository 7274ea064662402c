/*
 * A block of caller-chosen size that accepts placeables through the half-area filter and layout
 * alone, with no budgets, and decorates in proportion to its free cells.
 */
package fensalix.sleep.models.town.block;

import fensalix.sleep.models.Decoration;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.DBNRandomGenerator;

public class SmallCityBlock extends Block {

    public SmallCityBlock(DBNRandomGenerator random, int size) {
        super(random,size);
    }

    @Override
    public boolean place(Placeable placeable){
        return super.addPlaceable(placeable, true);
    }

    @Override
    public void decorate() {
        int spaceLeft = getGridArea() - getUsedArea();
        if(spaceLeft <= 0 || getUsedArea() == 0) return;
        // A 3x3 grid with 3 cells used leaves 6, giving 2 plus nextInt(2); 1 or 2 free cells give
        // 0 and stop.
        int decorationSize = spaceLeft / 3;
        if(decorationSize <= 0) return;
        decorationSize += random.nextInt(decorationSize);
        for(int i = 0 ; i < decorationSize ; i++){
            addPlaceable(new Decoration(45), false);
        }
    }
}
