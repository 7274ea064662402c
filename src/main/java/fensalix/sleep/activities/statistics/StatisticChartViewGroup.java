/*
 * Builds a horizontal row of seven equal-width column layouts once in the constructor;
 * setBuildings then refills each column with fixed-height bars from a day-indexed sparse array,
 * and release empties them again. Columns are found by child position, so day i is child i, and
 * the casts in setBuildings and release rely on the first seven children being those
 * LinearLayouts. All columns share one listener field that is read at tap time, so it can be set,
 * replaced or cleared after construction.
 */
package fensalix.sleep.activities.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import rx.functions.Action1;

import fensalix.sleep.models.Building;
import fensalix.sleep.tools.YFColors;

/**
 * The week's chart: seven day columns, each stacking one bar per building of that day (mint for
 * a kept building, grey otherwise). Tapping a column reports its day index.
 */
public class StatisticChartViewGroup extends LinearLayout {
    private static final int DAYS = 7;
    private Action1<Integer> onDayClickListener;

    public StatisticChartViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int day = 0; day < DAYS; day++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The loop variable is copied into a final local so each column's listener reports its
            // own day, 0 to 6.
            final int index = day;
            column.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDayClickListener != null) onDayClickListener.call(index);
                }
            });
            // Width 0 with weight 1 gives each of the seven columns an equal share of the row's
            // width.
            addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setBuildings(SparseArray<List<Building>> buildingsByDay) {
        // Converts 12 dp to pixels; for example, density 2.0 gives 24 px per bar.
        int barHeight = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int day = 0; day < DAYS; day++) {
            LinearLayout column = (LinearLayout) getChildAt(day);
            // Clearing first keeps a second call from stacking new bars on top of the previous
            // ones.
            column.removeAllViews();
            // A day missing from the sparse array yields null and leaves its column empty; keys
            // outside 0 to 6 are never read.
            List<Building> buildings = buildingsByDay.get(day);
            if (buildings == null) continue;
            for (Building building : buildings) {
                View bar = new View(getContext());
                bar.setBackgroundColor(building.isSuccess() ? YFColors.mintGreen : YFColors.hintGray);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
                // These margins are raw pixels, not scaled by density like the bar height.
                params.setMargins(4, 2, 4, 2);
                column.addView(bar, params);
            }
        }
    }

    public void setOnDayClickListener(Action1<Integer> listener) {
        onDayClickListener = listener;
    }

    /**
     * Drops the bars and the click listener.
     */
    public void release() {
        onDayClickListener = null;
        for (int day = 0; day < DAYS; day++) {
            ((LinearLayout) getChildAt(day)).removeAllViews();
        }
    }
}
