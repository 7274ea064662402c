/*
 * Fills a 3x3 block under three spending limits: place charges each placeable's area, grid and
 * cell costs against them, and decorate adds decorations afterwards, fewer once the area limit
 * runs low.
 */
package fensalix.sleep.models.town.block;

import fensalix.sleep.models.Decoration;
import fensalix.sleep.models.Placeable;

public class BigCityBlock extends Block{

    private int areaBudget = 9;
    private int gridBudget = 4;
    private int cellBudget = 1;

    @Override
    public void decorate() {
        if(areaBudget <= 0 || getUsedArea() == 0) return;
        int decorationSize = 0;
        if(areaBudget > 6) decorationSize = 2 + random.nextInt(4);
        else decorationSize = random.nextInt(areaBudget);
        for(int i = 0 ; i < decorationSize ; i++){
            addPlaceable(new Decoration(1), false);
        }
    }

    @Override
    public boolean place(Placeable placeable){
        // Costs are checked first, and the budgets are written only after layout succeeds, so a
        // rejected placeable spends nothing; with area 9 and a type costing 4, five remain.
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
}
