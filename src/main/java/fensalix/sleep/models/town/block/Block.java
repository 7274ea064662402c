/*
 * Holds the placeables of a square block and finds non-overlapping positions for them. Every add
 * goes through addPlaceable, which can apply the half-area filter, then appends the placeable and
 * reruns layout. Layout copies the empty grid, shuffles every cell as a candidate corner and
 * backtracks through the list in order. A failed layout drops the new placeable, while a
 * successful one can move every earlier placeable. Subclasses decide in place which additions to
 * accept and in decorate what filler to add.
 */
package fensalix.sleep.models.town.block;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fensalix.sleep.constants.Pattern;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.DBNRandomGenerator;

public abstract class Block {
    protected transient Pattern pattern = Pattern.p1x1;
    /**
     * A size x size square with every cell set to -1; layout never writes to it, only to a copy.
     */
    protected transient final int[][] grid;
    protected transient List<Placeable> placeables = new ArrayList<>();
    protected transient final DBNRandomGenerator random;


    /**
     * Keeps the 3x3 grid from the no-argument constructor and replaces only the pattern.
     */
    public Block(Pattern pattern) {
        this();
        this.pattern = pattern;
    }

    public Block(){
        this(new DBNRandomGenerator(0L), 3);
    }

    public abstract boolean place(Placeable placeable);

    public Block(DBNRandomGenerator random, int size) {
        grid = new int[size][size];
        for(int i = 0 ; i < size ; i++){
            grid[i] = new int[size];
            Arrays.fill(grid[i], -1);
        }
        this.random = random;
    }

    /**
     * Backtracking search: tries the given points in order for the placeable at index pos and
     * recurses for the rest. On success the positions are set and flipping is reset.
     */
    private boolean fitPlaceables(int[][] board, Point[] points, int pos){
        if(pos >= placeables.size()) return true;
        for(Point point : points){
            int startX = point.x;
            int startY = point.y;
            // A placeable without a type ends the whole search with false, not just this candidate
            // point.
            if(placeables.get(pos).getType() == null) return false;
            int endY = startY + placeables.get(pos).getType().getHeight();
            int endX = startX + placeables.get(pos).getType().getWidth();
            // Both bounds are checked against grid.length because the grid is square; a 2-wide
            // type at x = 2 in a 3x3 grid gives endX 4 and is skipped.
            if(endX > grid.length || endY > grid.length) continue;

            boolean isFit = true;
            for(int i = startY ; i < endY ; i++){
                for(int j = startX ; j < endX ; j++){
                    if(board[i][j] != -1) {
                        isFit = false;
                        break;
                    }
                    // Cells are stamped with the placeable's index as they are checked, so a
                    // collision leaves a partial stamp that the undo loop below clears.
                    board[i][j] = pos;
                }
                if(!isFit) break;
            }
            if(isFit){
                if(fitPlaceables(board, points, pos + 1)){
                    // Positions are set only while unwinding a full success, so a failed search
                    // leaves every placeable's position unchanged.
                    placeables.get(pos).setPosition(point);
                    placeables.get(pos).setFlipped(false);
                    return true;
                }
            }

            // undo the cells marked for this placeable
            for(int i = startY ; i < endY ; i++){
                for(int j = startX ; j < endX ; j++){
                    // Only cells carrying this index are cleared, so cells owned by earlier
                    // placeables stay marked.
                    if(board[i][j] == pos) board[i][j] = -1;
                }
            }
        }
        return false;
    }

    private int[][] copyGrid(){
        int[][] newGrid = new int[grid.length][grid[0].length];
        for(int i = 0 ; i < grid.length ; i++){
            // Each row is cloned so the search can mark the copy while grid stays all -1.
            newGrid[i] = grid[i].clone();
        }
        return newGrid;
    }

    /**
     * Move all placeables to feasible positions, the positions remains default if infeasible.
     * @return true if it can fit all placeables, otherwise false.
     */
    public boolean layout(){
        if(placeables.isEmpty()) return true;
        int[][] board = copyGrid();
        Point[] points = new Point[grid.length * grid.length];
        for(int i = 0 ; i < points.length ; i++){
            // x is the column and y the row; in a 3x3 grid index 5 becomes (2, 1).
            points[i] = new Point(i % grid.length, i / grid.length);
        }
        // Shuffling makes the chosen spots depend on the generator instead of always starting at
        // the top-left corner.
        random.shuffle(points);
        return fitPlaceables(board, points, 0);
    }

    public boolean placeAll(List<Placeable> placeables) {
        for(Placeable placeable : placeables){
            // Stops at the first refusal; placeables accepted before it stay in the block.
            if(!place(placeable)){
                return false;
            }
        }
        return true;
    }

    public abstract void decorate();

    protected boolean addPlaceable(Placeable placeable, boolean withFilter) {
        if(withFilter && !hasRoomFor(placeable)) {
            return false;
        }
        placeables.add(placeable);
        if(layout()){
            return true;
        }
        // Takes back the append when no arrangement fits, so the block keeps only placeables that
        // have positions.
        placeables.remove(placeable);
        return false;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int countBuildings(){
        int buildingCount = 0;
        for(Placeable placeable : placeables){
            if(placeable instanceof Building){
                buildingCount++;
            }
        }
        return buildingCount;
    }

    // a non-empty block may only be filled up to less than half of its area
    private boolean hasRoomFor(Placeable placeable) {
        if(placeables.isEmpty()) return true;
        // For a 3x3 grid the limit is 4.5, so used plus new area must be at most 4; 2 used plus a
        // 3-cell type is refused.
        if(getUsedArea() + placeable.getType().getArea() >= Math.pow(grid.length, 2) * 0.5) return false;
        return true;
    }

    @Override
    public String toString() {
        return "Block => pattern:" + pattern.name();
    }

    public List<Placeable> getPlaceables() {
        return placeables;
    }

    protected int getGridArea(){
        // Guards the grid[0] access for a zero-size grid.
        if(grid.length == 0) return 0;
        return grid.length * grid[0].length;
    }

    protected int getUsedArea(){
        int usedArea = 0;
        for(Placeable placeable : placeables){
            usedArea += placeable.getHeight() * placeable.getWidth();
        }
        return usedArea;
    }
}
