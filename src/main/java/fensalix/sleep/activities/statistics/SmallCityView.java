package fensalix.sleep.activities.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fensalix.sleep.activities.city.CityView;
import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.town.block.SmallCityBlock;
import fensalix.sleep.tools.DBNRandomGenerator;

/**
 * One week's buildings as a small city: 3x3 small-city blocks filled in day order, a new block
 * when one is full. The week's start seeds the layout, so a week always looks the same.
 */
public class SmallCityView extends FrameLayout {
    private CityView cityView;

    public SmallCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cityView = new CityView(context, null);
        addView(cityView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBuildings(SparseArray<List<Building>> buildingsByDay, Calendar weekStart) {
        DBNRandomGenerator random = new DBNRandomGenerator(weekStart.getTimeInMillis());
        List<Block> blocks = new ArrayList<>();
        Block block = null;
        for (int i = 0; i < buildingsByDay.size(); i++) {
            for (Building building : buildingsByDay.valueAt(i)) {
                if (building.getPattern() == null) continue;
                if (block == null || !block.place(building)) {
                    block = new SmallCityBlock(random, 3);
                    if (!block.place(building)) continue;
                    blocks.add(block);
                }
            }
        }
        for (Block b : blocks) {
            b.decorate();
        }
        cityView.setupBlocks(blocks);
    }
}
