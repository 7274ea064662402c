/*
 * Lays placeables out on a square grid without overlap. Each add appends the item and reruns
 * construct, which backtracks over shuffled starting cells to fit the whole list afresh, and the
 * item is removed again if no layout exists. Positions are written only when every item fits;
 * subclasses set the admission rules and decorations.
 */
package fensalix.sleep.models;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fensalix.sleep.tools.DBNRandomGenerator;

/**
 * Block Model
 */
public abstract class Block {
	private static final String TAG = "Block";
	/**
	 * -1 marks a free cell; during layout a cell holds the placeables index of the item covering
	 * it.
	 */
	protected final int[][] EMPTY_BLOCK_MAP;
	protected final DBNRandomGenerator randomGenerator;
	protected List<Placeable> placeables = new ArrayList<>();
	/**
	 * Fraction of all cells that constrained adds may fill; on a 3-by-3 grid the limit is 4.5
	 * cells.
	 */
	protected static final double FILL_RATE = 0.5;

	public List<Placeable> getPlaceables() {
		return placeables;
	}

	public Block(DBNRandomGenerator randomGenerator, int blockMapLength) {
		EMPTY_BLOCK_MAP = new int[blockMapLength][blockMapLength];
		for (int i = 0; i < blockMapLength; ++i) {
			EMPTY_BLOCK_MAP[i] = new int[blockMapLength];
			Arrays.fill(EMPTY_BLOCK_MAP[i], -1);
		}
		this.randomGenerator = randomGenerator;
	}

	public Block(DBNRandomGenerator randomGenerator) {
		this(randomGenerator, 3);
	}

	public Block() {
		this(new DBNRandomGenerator(0L), 3);
	}

	abstract public boolean addPlaceable(Placeable p);

	protected boolean addPlaceable(Placeable p, boolean isFillRateConstrained) {
		if (isFillRateConstrained && !isGoodFillRate(p)) {
			return false;
		}
		placeables.add(p);
		// construct lays out the whole list, so the item must be in it first; on failure the
		// earlier items keep their last positions.
		if (!construct()) {
			placeables.remove(p);
			return false;
		}
		return true;
	}

	public boolean addPlaceables(List<Placeable> list) {
		// Stops at the first refusal; items accepted before it stay in the block.
		for (Placeable placeable : list) {
			if (!addPlaceable(placeable)) {
				return false;
			}
		}
		return true;
	}

	abstract public void addDecorations();

	protected int maxSlotCount() {
		int maxRow = EMPTY_BLOCK_MAP.length;
		if (maxRow == 0) {
			return 0;
		}
		int maxColumn = EMPTY_BLOCK_MAP[0].length;
		return maxRow * maxColumn;
	}

	protected int usedSlotCount() {
		int result = 0;
		for (Placeable p : placeables) {
			result += (p.getHeight() * p.getWidth());
		}
		return result;
	}

	private boolean isGoodFillRate(Placeable p) {
		boolean goodFillRate = true;
		if (!(placeables.isEmpty())) {
			// The first item always passes; later ones need used cells plus pattern area strictly
			// below half the cells, e.g. 2 used plus area 2 gives 4 < 4.5 on 3-by-3.
			if (!(usedSlotCount() + p.getPattern().getArea() < FILL_RATE * Math.pow(EMPTY_BLOCK_MAP.length, 2)))
				goodFillRate = false;
		}
		return goodFillRate;
	}

	public boolean construct() {
		if (placeables.isEmpty()) {
			return true;
		}

		Point[] startingPoints = new Point[EMPTY_BLOCK_MAP.length * EMPTY_BLOCK_MAP.length];

		for (int i = 0; i < startingPoints.length; ++i) {
			// Cell i maps to x = i % length and y = i / length, so each cell appears exactly once.
			startingPoints[i] = new Point(i % EMPTY_BLOCK_MAP.length, i / EMPTY_BLOCK_MAP.length);
		}

		randomGenerator.shuffle(startingPoints);

		return doConstruction(getEmptyBlockMap(), startingPoints, 0);
	}

	private boolean doConstruction(int[][] map, Point[] startingPoints, int index) {
		if (index < placeables.size()) {
			boolean doFlip = false;
			for (Point point : startingPoints) {
				int startX = point.x;
				int startY = point.y;

				if (placeables.get(index).getPattern() == null) {
					return false;
				}

				// doFlip stays false in this loop, so each pattern is tried only in its own
				// orientation.
				int slotHeight = !doFlip ? placeables.get(index).getPattern().getHeight() : placeables.get(index).getPattern().getWidth();
				int slotWidth = !doFlip ? placeables.get(index).getPattern().getWidth() : placeables.get(index).getPattern().getHeight();

				int endX = startX + slotWidth;
				int endY = startY + slotHeight;

				// Ends are exclusive: a 2-wide pattern at x = 2 on a 3-wide map gives endX 4 and
				// is skipped.
				if (endX > EMPTY_BLOCK_MAP.length || endY > EMPTY_BLOCK_MAP.length) {
					continue;
				}

				boolean isSuccess = true;

				for (int y = startY; y < endY; ++y) {
					for (int x = startX; x < endX; ++x) {
						if (map[y][x] != -1) {
							isSuccess = false;
							break;
						}
						map[y][x] = index;
					}

					if (!isSuccess) {
						break;
					}
				}

				if (isSuccess) {
					if (doConstruction(map, startingPoints, index + 1)) {
						placeables.get(index).setPosition(point);
						placeables.get(index).setFlipped(doFlip);
						return true;
					}
				}

				// Clears only this index's marks, so cells of earlier items survive for the next
				// starting cell.
				for (int y = startY; y < endY; ++y) {
					for (int x = startX; x < endX; ++x) {
						if (map[y][x] == index) {
							map[y][x] = -1;
						}
					}
				}
			}
			return false;
		}
		return true;
	}

	private int[][] getEmptyBlockMap() {
		// A fresh copy per search, so marks never reach the template.
		int[][] result = new int[EMPTY_BLOCK_MAP.length][EMPTY_BLOCK_MAP[0].length];
		for (int i = 0; i < EMPTY_BLOCK_MAP.length; ++i) {
			result[i] = EMPTY_BLOCK_MAP[i].clone();
		}
		return result;
	}

	public int getBuildingCount() {
		int buildingCount = 0;
		for (Placeable placeable : placeables) {
			if (placeable instanceof Building)
				buildingCount++;
		}
		return buildingCount;
	}
}
