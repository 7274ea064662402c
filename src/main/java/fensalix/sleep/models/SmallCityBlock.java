/*
 * A block of caller-chosen edge length; adds obey the fill-rate limit, and decorations take a
 * share of the free cells.
 */
package fensalix.sleep.models;

import fensalix.sleep.tools.DBNRandomGenerator;

public class SmallCityBlock extends Block {
	private static final String TAG = "SmallCityBlock";

	public SmallCityBlock(DBNRandomGenerator randomGenerator, int edgeLength) {
		super(randomGenerator, edgeLength);
	}

	@Override
	public boolean addPlaceable(Placeable p) {
		return super.addPlaceable(p, true);
	}

	@Override
	public void addDecorations() {
		int remain = maxSlotCount() - usedSlotCount();
		if (remain <= 0 || usedSlotCount() == 0) {
			return;
		}
		// E.g. 18 free cells give range 6, so 6 plus a random value bounded by 6 are added; under
		// 3 free cells nothing is added.
		int range = remain / 3;
		if (range > 0) {
			int num = randomGenerator.getNextRandomInt(range);
			num += range;
			for (int i = 0; i < num; ++i) {
				addPlaceable(new Decoration(45), false);
			}
		}
	}
}
