/*
 * Builds an isometric city from a square list of blocks. setupBlocks creates the children: one
 * Ground and one list of PlaceableView for each block, plus the intersections, roads and side
 * depth strips between and around them. onMeasure first retunes every child from a ground width
 * derived from the available space and scale. It then measures them and derives the road gap from
 * the measured road and ground sizes. onLayout walks the grid column by column and consumes each
 * child list in creation order, so the counts allocated in setupBlocks must match what it takes.
 * setupBlocks must run before the first measure pass, because both passes read the lists it
 * creates.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.YFMath;

public class CityView extends ViewGroup {
    private static final String TAG = CityView.class.getSimpleName();

    private List<Block> blocks;

    private Point roadSize;
    /**
     * The block count is taken as a square, and the cast truncates: 10 blocks give 3, and onLayout
     * positions only indices 0 to 8.
     */
    private int edgeLen;

    private List<Ground> grounds;
    private List<List<PlaceableView>> buildingViews;
    private List<IntersectionView> intersections;
    private List<RoadView> roads;

    private List<GroundDepth> leftGroundDepths;
    private List<GroundDepth> rightGroundDepths;

    private Point leftEndPoint;
    private Point botEndPoint;

    private Point oriRoadSize = new Point();
    private float scale = 1;

    public CityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupBlocks(List<Block> blocks) {
        removeAllViews();
        this.blocks = blocks;

        grounds = new ArrayList<>();
        roads = new ArrayList<>();
        intersections = new ArrayList<>();
        leftGroundDepths = new ArrayList<>();
        rightGroundDepths = new ArrayList<>();

        buildingViews = new ArrayList<>();

        leftEndPoint = new Point();
        botEndPoint = new Point();
        roadSize = new Point(0, 0);

        edgeLen = (int) Math.sqrt(blocks.size());
        for (Block block : blocks) {
            // Each ground is built for a 3-by-3 block grid, the same 3 that onMeasure passes to
            // depth strips and placeables; its building count picks the filled or the empty
            // artwork.
            Ground ground = new Ground(getContext(), 3, block.countBuildings());
            ground.setTag(0);
            grounds.add(ground);
            addView(ground);
        }

        for (int i = 0; i < (edgeLen - 1) * (edgeLen - 1); i++) {
            IntersectionView intersection = new IntersectionView(getContext());
            intersections.add(intersection);
            addView(intersection);
        }

        for (int i = 0; i < (edgeLen * (edgeLen - 1) * 2); i++) {
            RoadView roadView = new RoadView(getContext());
            roadView.setTag(2);
            roads.add(roadView);
            addView(roadView);
        }

        // Each side edge gets three strips per edge ground plus one between each pair of
        // neighbours: 3 * edgeLen + (edgeLen - 1) = 4 * edgeLen - 1, exactly what onLayout
        // consumes.
        for (int i = 0;i < edgeLen * 4 - 1;i ++){
            GroundDepth lgd = new GroundDepth(getContext(), true);
            leftGroundDepths.add(lgd);
            addView(lgd);

            GroundDepth rgd = new GroundDepth(getContext(), false);
            rightGroundDepths.add(rgd);
            addView(rgd);
        }

        for (Block block : blocks) {
            List<PlaceableView> array = new ArrayList<>();
            buildingViews.add(array);

            // Placeables are ordered before their views are added, because later children draw on
            // top. onLayout pairs the n-th view with the n-th placeable of the block, so this
            // order must not change after setup.
            YFMath.topologicalSorting(block.getPlaceables(), YFMath.placeableComparator());
            for (Placeable p : block.getPlaceables()) {
                PlaceableView placeableView = new PlaceableView(getContext(), p);
                placeableView.setTag(1);

                array.add(placeableView);
                addView(placeableView);
            }
        }
        requestLayout();
    }

    public void updateScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rgdIdx = 0;
        int lgdIdx = 0;
        int intersectionIdx = 0;
        int roadIdx = 0;
        // x runs along columns and y along rows, and blocks and grounds are stored at y * edgeLen
        // + x. The index counters advance in this loop order, which matches the creation order of
        // roads, intersections and depth strips.
        for (int x = 0; x < edgeLen; x++) {
            for (int y = 0; y < edgeLen; y++) {
                Ground g = grounds.get(y * edgeLen + x);
                int gWidth = g.getMeasuredWidth() - 2;
                int gHeight = g.getMeasuredHeight() - 2;

                // x - y shifts a ground by half a ground-plus-gap width sideways, and x + y moves
                // it half a ground-plus-gap height down. With grounds 492 by 284 and a gap of 78
                // by 46, block (1, 0) sits 285 px right of and 165 px below block (0, 0).
                int cl = Math.round((getMeasuredWidth() / 2f - g.getMeasuredWidth() / 2f) + ((x - y) * (g.getMeasuredWidth() + roadSize.x) / 2f));
                int ct = Math.round((getMeasuredHeight() / 2f - (edgeLen - 1) * roadSize.y / 2f) - (edgeLen * g.getMeasuredHeight() / 2f) + ((x + y) * (g.getMeasuredHeight() + roadSize.y) / 2f));

                if (x < edgeLen - 1 && y < edgeLen - 1) {
                    IntersectionView intersection = intersections.get(intersectionIdx);
                    int ivl = Math.round(gWidth / 2f - intersection.getMeasuredWidth() / 2f) + cl + 1;
                    int ivt = ct + gHeight + 1;

                    intersection.layout(ivl, ivt, ivl + intersection.getMeasuredWidth(), ivt + intersection.getMeasuredHeight());
                    intersectionIdx++;
                }

                if (y < edgeLen - 1) {
                    RoadView lbroad = roads.get(roadIdx);
                    // This road is mirrored, its right edge at the ground's centre and its top at
                    // mid height, so it runs down-left toward block (x, y + 1); the next road
                    // starts at the centre and runs down-right toward block (x + 1, y).
                    lbroad.setNeedFlip(true);
                    int lbrvl = Math.round(gWidth / 2f) + cl - lbroad.getMeasuredWidth() + 1;
                    int lbrvt = Math.round(gHeight / 2f) + ct + 1;

                    lbroad.layout(lbrvl, lbrvt, lbrvl + lbroad.getMeasuredWidth(), lbrvt + lbroad.getMeasuredHeight());
                    roadIdx++;
                }

                if (x < edgeLen - 1) {
                    RoadView rbroad = roads.get(roadIdx);
                    int rbrvl = Math.round(gWidth / 2f - 1f) + cl + 1;
                    int rbrvt = Math.round((gHeight - 1) / 2f) + ct + 1;

                    rbroad.layout(rbrvl, rbrvt, rbrvl + rbroad.getMeasuredWidth(), rbrvt + rbroad.getMeasuredHeight());
                    roadIdx++;
                }

                g.layout(cl, ct, cl + g.getMeasuredWidth(), ct + g.getMeasuredHeight());

                // Only grounds in the last column show their lower-right side: three strips
                // stepped from half width at five-sixths height to five-sixths width at half
                // height, plus one filling the gap below the ground's bottom corner.
                if (x >= edgeLen - 1) {
                    for (int i = 0; i < 3; i++) {
                        GroundDepth rgd = rightGroundDepths.get(rgdIdx);
                        int rgdl = cl + 1 + (int) ((i + 3) * (g.getMeasuredWidth() - 2) / 6f);
                        int rgdt = ct + 1 + Math.round((5 - i) * (g.getMeasuredHeight() - 2) / 6f);
                        rgd.layout(rgdl, rgdt, rgdl + rgd.getMeasuredWidth(), rgdt + rgd.getMeasuredHeight());
                        rgdIdx++;
                    }

                    if (y < edgeLen - 1){
                        GroundDepth trollRgd = rightGroundDepths.get(rgdIdx);
                        int rgdl = cl + 1 + (int)((g.getMeasuredWidth() - 2 )/ 2f - (trollRgd.getMeasuredWidth() - 1));
                        int rgdt = ct + 1+ (g.getMeasuredHeight() - 2 );

                        trollRgd.layout(rgdl, rgdt, rgdl + trollRgd.getMeasuredWidth(), rgdt + trollRgd.getMeasuredHeight());
                        rgdIdx++;
                    }
                }
                if (y >= edgeLen - 1){
                    for (int i = 0;i < 3;i ++){
                        GroundDepth lgd = leftGroundDepths.get(lgdIdx);
                        int lgdl = cl + 1 + (int)((g.getMeasuredWidth() - 2) * i / 6f);
                        int lgdt = ct + 1 + Math.round((i + 3) * (g.getMeasuredHeight() - 2) / 6f);
                        lgd.layout(lgdl, lgdt, lgdl + lgd.getMeasuredWidth(), lgdt + lgd.getMeasuredHeight());
                        lgdIdx ++;
                    }

                    if (x < edgeLen - 1){
                        GroundDepth trollLgd = leftGroundDepths.get(lgdIdx);
                        int lgdl = cl + 1 + (int)((g.getMeasuredWidth() - 2) / 2f);
                        int lgdt = ct + 1 + (g.getMeasuredHeight() - 2);

                        trollLgd.layout(lgdl, lgdt, lgdl + trollLgd.getMeasuredWidth(), lgdt + trollLgd.getMeasuredHeight());
                        lgdIdx ++;
                    }
                }

                // Each view's left edge follows the footprint's bottom-left cell at gWidth / 6 per
                // grid step. Its bottom edge sits gHeight / 3 plus a sixth of the ground height
                // per step of the bottom cell. A 1-by-1 placeable at (0, 0) with gWidth 490 lands
                // 165 px right of cl.
                List<PlaceableView> buildings = buildingViews.get(y * edgeLen + x);
                for (int bvIdx = 0; bvIdx < buildings.size(); bvIdx++) {
                    Placeable placeable = blocks.get(y * edgeLen + x).getPlaceables().get(bvIdx);
                    PlaceableView bv = buildings.get(bvIdx);

                    leftEndPoint.set(placeable.getPosition().x, placeable.getPosition().y + (placeable.getHeight() - 1));
                    botEndPoint.set(placeable.getPosition().x + (placeable.getWidth() - 1), placeable.getPosition().y + (placeable.getHeight() - 1));

                    int bvl = g.getMeasuredWidth() / 2 + cl + (int) ((leftEndPoint.x - leftEndPoint.y - 1) * gWidth / 6f);
                    int bvt = ct + 1 + (int) (gHeight / 3f + (botEndPoint.x + botEndPoint.y) * g.getMeasuredHeight() / 6f - bv.getMeasuredHeight());

                    bv.layout(bvl, bvt, bvl + bv.getMeasuredWidth(), bvt + bv.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * The gap is set so that twice a road's size equals a ground plus the gap, with 2 more pixels
     * removed horizontally. Roads of 286 by 165 and grounds of 492 by 284 give 78 by 46; a single
     * block has no roads and keeps 0.
     */
    private void setupRoadSize() {
        if (edgeLen > 1) {
            roadSize.set(roads.get(0).getMeasuredWidth() * 2 - grounds.get(0).getMeasuredWidth() - 2,
                    roads.get(0).getMeasuredHeight() * 2 - grounds.get(0).getMeasuredHeight());
        }

        if (scale == 1)
            oriRoadSize.set(roadSize.x, roadSize.y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // All grounds get the same target, so the last return value serves for all; it is the
        // inner width and stays 0 with no grounds. Together with the 0.7 inside retuneSize, a
        // width-limited ground is 0.49 of the available width times scale.
        int gWidth = 0;
        for(Ground g : grounds) {
            gWidth = g.retuneSize(Math.round(w * scale * 0.7f), Math.round(h * scale * 0.7f));
        }

        for (RoadView rd : roads) {
            rd.retuneSize(gWidth);
        }

        for (IntersectionView iv : intersections) {
            iv.retuneSize(gWidth);
        }

        for (GroundDepth depth : leftGroundDepths) {
            depth.retuneSize(gWidth, 3);
        }

        for (GroundDepth depth : rightGroundDepths) {
            depth.retuneSize(gWidth, 3);
        }
        for (List<PlaceableView> pvs : buildingViews) {
            for (PlaceableView view : pvs) {
                view.retuneSize(gWidth, 3);
            }
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setupRoadSize();
        // A city with no blocks yet (a new user's statistics or big city) has no ground to size from.
        if (grounds.isEmpty()) { setMeasuredDimension(0, 0); return; }

        // The width is edgeLen grounds plus edgeLen - 1 gaps; the height adds two thirds of a
        // ground to edgeLen ground heights. edgeLen 2 with the sizes above gives 1062 by 803.
        w = this.edgeLen * grounds.get(0).getMeasuredWidth() + roadSize.x * (this.edgeLen - 1);
        h = (int) ((this.edgeLen * 3 + 2) * grounds.get(0).getMeasuredHeight() / 3f) + roadSize.y * (this.edgeLen - 1);
        setMeasuredDimension(w, h);
    }
}
