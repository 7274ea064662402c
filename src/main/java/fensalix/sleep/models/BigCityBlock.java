/*
 * A 3-by-3 block that charges each placeable against three resource budgets and deducts them only
 * after the base class has fitted it into the grid; decorations bypass both the budgets and the
 * fill-rate check.
 */
package fensalix.sleep.models;

import fensalix.sleep.tools.DBNRandomGenerator;

public class BigCityBlock extends Block {
	private static final String TAG = "BigCityBlock";
	private int minResource = 9;
	private int medResource = 4;
	private int maxResource = 1;

	@Override
	public boolean addPlaceable(Placeable p) {
		// For example, budgets 9/4/1 minus a pattern needing 2/1/1 leave 7/3/0, so it is tried; a
		// second such pattern would make max -1 and is refused before any layout is attempted.
		int min = minResource - p.getPattern().getResourceMin();
		int med = medResource - p.getPattern().getResourceMed();
		int max = maxResource - p.getPattern().getResourceMax();
		if (min < 0 || med < 0 || max < 0) {
			return false;
		}
		boolean added = super.addPlaceable(p, true);
		if (added) {
			minResource = min;
			medResource = med;
			maxResource = max;
		}
		return added;
	}

	@Override
	public void addDecorations() {
		if (minResource <= 0 || usedSlotCount() == 0) {
			return;
		}
		int num;
		// Above 6 minor units the count is 2 plus a random value bounded by 4; otherwise the
		// remaining minor units bound it.
		if (minResource > 6) {
			num = randomGenerator.getNextRandomInt(4);
			num += 2;
		} else {
			num = randomGenerator.getNextRandomInt(minResource);
		}
		for (int i = 0; i < num; ++i) {
			addPlaceable(new Decoration(1), false);
		}
	}

	public BigCityBlock(DBNRandomGenerator randomGenerator) {
		super(randomGenerator, 3);
	}
}
