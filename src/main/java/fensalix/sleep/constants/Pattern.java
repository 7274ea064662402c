package fensalix.sleep.constants;

/**
 * The footprint of a placeable or a block in grid cells, width by height. A block of 3 by 3 cells
 * has three budgets: 9 for the area, 4 for two-cell footprints and 1 for three-cell ones; each
 * pattern takes its area, and one from the budget of its longer side.
 */
public enum Pattern {
    p1x1(1, 1),
    p1x2(1, 2),
    p2x1(2, 1),
    p2x2(2, 2),
    p2x3(2, 3),
    p3x2(3, 2),
    p3x3(3, 3);

    private final int width;
    private final int height;

    Pattern(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The pattern of this size, or null when there is none.
     */
    public static Pattern fromSize(int width, int height) {
        for (Pattern p : values()) {
            if (p.width == width && p.height == height) {
                return p;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getArea() {
        return width * height;
    }

    public int getAreaCost() {
        return getArea();
    }

    public int getGridCost() {
        return Math.max(width, height) == 2 ? 1 : 0;
    }

    public int getCellCost() {
        return Math.max(width, height) == 3 ? 1 : 0;
    }

    // The city layout names the same three budgets min, med and max.
    public int getResourceMin() {
        return getAreaCost();
    }

    public int getResourceMed() {
        return getGridCost();
    }

    public int getResourceMax() {
        return getCellCost();
    }
}
