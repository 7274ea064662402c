/*
 * Lays out a map of city blocks as an isometric diamond. setupBlocks creates one GroundView per
 * block and one PlaceableView per placeable, and records the coordinate bounds. onMeasure sizes
 * every ground from the measure spec and scale, then sizes the buildings from the ground width.
 * onLayout places each ground by its offset from the minimum coordinate and each building relative
 * to its ground. The position math takes the first ground's size for all grounds, so it needs at
 * least one block and a completed measure pass.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import fensalix.sleep.activities.city.resources.GroundView;
import fensalix.sleep.activities.city.resources.PlaceableView;
import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.YFMath;

public class TownView extends ViewGroup {

	private static final String TAG = "CityView";

	/**
	 * Block per city coordinate. grounds and buildingViews use the same keys, and each
	 * buildingViews entry maps a placeable's position within its block to its view.
	 */
	private Map<Point, ? extends Block> blocks;
	private Map<Point, GroundView> grounds;
	private Map<Point, Map<Point, PlaceableView>> buildingViews;

	/**
	 * The larger of the x and y coordinate spans, which sets the diamond's size.
	 */
	private int             edgeLen;
	private Point           minPoint;
	private Point           maxPoint;
	private PointF          gRealSize      = new PointF();
	/**
	 * Scratch points reused for every placeable in onLayout.
	 */
	private Point           leftEndPoint;
	private Point           botEndPoint;

	private float scale;

	public TownView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		blocks = new HashMap<>();
		grounds = new HashMap<>();
		buildingViews = new HashMap<>();

		minPoint = new Point();
		maxPoint = new Point();
		leftEndPoint = new Point();
		botEndPoint = new Point();

		scale = 1f;
	}

	/**
	 * Set up a list of buildings and display them on this TownView.<br/><br/>
	 * Note that each {@link Block} will have a {@link GroundView} in {@link TownView}.
	 * @param blocks Each block has a city-coordinate (x, y)
	 */
	public void setupBlocks(Map<Point, ? extends Block> blocks) {

		// Old children and maps are cleared first. All grounds are added before any building, so
		// under ViewGroup's default add-order drawing, buildings draw over every ground.
		removeAllViews();

		this.blocks = blocks;
		grounds.clear();
		buildingViews.clear();

		minPoint.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
		maxPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);

		// create grounds first
		for (Map.Entry<Point, ? extends Block> entry : blocks.entrySet()) {
			Point point = entry.getKey();
            Block block = entry.getValue();

			GroundView groundView = new GroundView(getContext(), 3, block.countBuildings(), true, 1, 1);

			grounds.put(point, groundView);
			addView(groundView);
			minPoint.set(point.x < minPoint.x ? point.x : minPoint.x, point.y < minPoint.y ? point.y : minPoint.y);
			maxPoint.set(point.x > maxPoint.x ? point.x : maxPoint.x, point.y > maxPoint.y ? point.y : maxPoint.y);
		}

		// For example, blocks at (0,0), (1,0) and (0,2) span 2 in x and 3 in y, giving edgeLen 3.
		edgeLen = Math.max(maxPoint.x - minPoint.x + 1, maxPoint.y - minPoint.y + 1);

		// create buildings
		for (Map.Entry<Point, ? extends Block> entry : blocks.entrySet()) {
            Point point = entry.getKey();
            Block block = entry.getValue();

			Map<Point, PlaceableView> pMap = new HashMap<>();
			buildingViews.put(point, pMap);
			// Placeables are added in the order getPlaceables returns after this sort, and that
			// add order decides which building draws over which.
			YFMath.topologicalSorting(block.getPlaceables(), YFMath.placeableComparator());
			for (Placeable p : block.getPlaceables()) {
				PlaceableView placeableView = new PlaceableView(getContext(), p, true);
				pMap.put(p.getPosition(), placeableView);
				addView(placeableView);
			}
		}

		requestLayout();
	}

	public void updateScale(float scale) {
		this.scale = scale;
		requestLayout();
		invalidate();
	}

	/**
	 * 取得地面的繪製邊界，由某個 ground 在 city 的相對位置決定。
	 * @param pt City coordinate of a ground
	 */
	public Rect getGroundDrawRect(Point pt) {
		// Throws NoSuchElementException when there are no grounds.
		GroundView g = grounds.values().iterator().next();

		Log.wtf(TAG, "gw, gh : " + g.getMeasuredWidth() + ", " + g.getMeasuredHeight());

		int gWidth = (int) (g.getGroundRect().width() + g.getRoadWDiffUnit() * 2);
		int gHeight = (int) (g.getGroundRect().height() + g.getRoadHDiffUnit() * 2);
		// A step in x moves right and down by half a spaced ground, and a step in y moves left and
		// down. For example, relative (1,0) lands gWidth/2 right of centre and gHeight/2 lower.
		int cl = Math.round((float) getMeasuredWidth() / 2 - (float) g.getMeasuredWidth() / 2 + ((pt.x - minPoint.x) - (pt.y - minPoint.y)) * gWidth / 2f);
		// The (edgeLen - 1) * gHeight / 2 term lifts the whole diamond so that it sits centred
		// vertically.
		int ct = Math.round((float) getMeasuredHeight() / 2 - (float) g.getMeasuredHeight() / 2 - ((edgeLen - 1) * gHeight) / 2f + ((pt.x - minPoint.x) + (pt.y - minPoint.y)) * gHeight / 2f);

		return new Rect(cl, ct, cl + g.getMeasuredWidth(), ct + g.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		for (Map.Entry<Point, GroundView> et : grounds.entrySet()) {
			Log.wtf(TAG, "er : " + et.getKey() + ", " + et.getValue());
		}

		for (Point bp : blocks.keySet()) {

			Log.wtf(TAG, "bp : " + bp);

			GroundView g = grounds.get(bp);
			Rect gr = getGroundDrawRect(bp);
			g.layout(gr.left, gr.top, gr.right, gr.bottom);

			for (Map.Entry<Point, PlaceableView> entry : buildingViews.get(bp).entrySet()) {
                Point point = entry.getKey();
                PlaceableView bv = entry.getValue();
                Placeable placeable = bv.getPlaceable();
				// The left end is the placeable's cell at its first x and last y, and the bottom
				// end is at its last x and last y, with width running along x and height along y.
				leftEndPoint.set(point.x, point.y + (placeable.getHeight() - 1));
				botEndPoint.set(point.x + (placeable.getWidth() - 1), point.y + (placeable.getHeight() - 1));
				// For example, a 1×1 placeable at (0,0) gets left = ground left + width/2 -
				// width/6, and its bottom edge lands one third of the ground height below the rect
				// top.
				int bvl = (int) (gr.left + g.getGroundRect().left + g.getGroundRect().width() / 2 + ((leftEndPoint.x - leftEndPoint.y - 1) * g.getGroundRect().width()) / 6);
				int bvt = (int) (gr.top + g.getGroundRect().top + g.getGroundRect().height() / 3 + ((botEndPoint.x + botEndPoint.y) * g.getGroundRect().height()) / 6 - bv.getMeasuredHeight());
				bv.layout(bvl, bvt, bvl + bv.getMeasuredWidth(), bvt + bv.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		float gWidth = 0;

		for (GroundView g : grounds.values()) {
			// All grounds get the same target, 70% of the spec size times scale. gWidth keeps the
			// last returned value for sizing the buildings below.
			gWidth = g.retuneSize(Math.round(scale * w * .7f), Math.round(scale * h * .7f));
		}

		for (Map<Point, PlaceableView> pvms : buildingViews.values()) {
			for (PlaceableView view : pvms.values()) {
				view.retuneSize(gWidth, 3);
			}
		}

		// Ground and building measured sizes are read only after this call.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (GroundView g : grounds.values()) {
			gRealSize.set(g.getMeasuredWidth(), g.getMeasuredHeight());
		}

		// The spec mode is ignored. For example, edgeLen 2 with a 300×180 ground gives 600 × (7 ·
		// 60) = 600 × 420.
		int width = (int) (edgeLen * gRealSize.x);
		int height = (int) ((edgeLen * 3 + 1) * (gRealSize.y / 3));

		Log.wtf(TAG, "edgelen, w, h : " + edgeLen + ", " + width + ", " + height);
		setMeasuredDimension(width, height);

	}

	/**
	 * 回傳單一地面無間距的區域。
	 */
	public RectF getCurrentGSize() {
		if (grounds != null && !grounds.isEmpty()) {
			GroundView g = grounds.values().iterator().next();
			return g.getGroundRect();
		} else {
			// With no grounds, a rect of 70% of the screen size is returned instead.
			return new RectF(0, 0, YFMath.screenSize().x * 0.7f, YFMath.screenSize().y * 0.7f);
		}
	}

	/**
	 * 回傳單一地面含間距的區域
	 */
	public RectF getCurrentRealGSize() {
		if (grounds != null && !grounds.isEmpty()) {
			GroundView g = grounds.values().iterator().next();
			RectF rect = g.getGroundRect();
			// Adds two road units on the right and bottom, the same spacing getGroundDrawRect uses
			// between grounds.
			return new RectF(rect.left, rect.top, rect.right + g.getRoadWDiffUnit() * 2, rect.bottom + g.getRoadHDiffUnit() * 2);
		} else {
			return new RectF(0, 0, YFMath.screenSize().x * 0.7f, YFMath.screenSize().y * 0.7f);
		}
	}
}
