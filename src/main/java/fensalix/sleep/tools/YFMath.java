package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import fensalix.sleep.models.Placeable;

public class YFMath {

    public static Point screenSize() {
        return ScreenSize.getSize();
    }

    public static Point getScreenSize() {
        return screenSize();
    }

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxToSp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertPixelToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Remainder that is never negative: mod(-30, 1440) is 1410. */
    public static int mod(int value, int divisor) {
        int r = value % divisor;
        return r < 0 ? r + divisor : r;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Reorders the list in place so that every item the comparator puts before another (a negative
     * answer) comes first; items it leaves unordered (0) keep their order. An order that loops
     * keeps the rest of the list as it was.
     */
    public static <T> void topologicalSorting(List<T> list, Comparator<? super T> before) {
        int n = list.size();
        int[] incoming = new int[n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (i != j && before.compare(list.get(i), list.get(j)) < 0) incoming[j]++;
            }
        }
        List<T> sorted = new ArrayList<>(n);
        boolean[] done = new boolean[n];
        for (int k = 0; k < n; k++) {
            int next = -1;
            for (int i = 0; i < n && next < 0; i++) {
                if (!done[i] && incoming[i] == 0) next = i;
            }
            if (next < 0) {
                for (int i = 0; i < n && next < 0; i++) {
                    if (!done[i]) next = i;
                }
            }
            done[next] = true;
            sorted.add(list.get(next));
            for (int j = 0; j < n; j++) {
                if (!done[j] && before.compare(list.get(next), list.get(j)) < 0) incoming[j]--;
            }
        }
        for (int i = 0; i < n; i++) list.set(i, sorted.get(i));
    }

    /**
     * Drawing order on a block: a placeable wholly behind another (its footprint ends before the
     * other's starts along x or along y, where they overlap on the other axis) is drawn first.
     */
    public static Comparator<Placeable> placeableComparator() {
        return new Comparator<Placeable>() {
            @Override
            public int compare(Placeable a, Placeable b) {
                if (behind(a, b)) return -1;
                if (behind(b, a)) return 1;
                return 0;
            }

            private boolean behind(Placeable a, Placeable b) {
                Point pa = a.getPosition(), pb = b.getPosition();
                boolean overlapX = pa.x < pb.x + b.getWidth() && pb.x < pa.x + a.getWidth();
                boolean overlapY = pa.y < pb.y + b.getHeight() && pb.y < pa.y + a.getHeight();
                return (overlapY && pa.x + a.getWidth() <= pb.x) || (overlapX && pa.y + a.getHeight() <= pb.y);
            }
        };
    }
}
