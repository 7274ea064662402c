package fensalix.sleep.activities.common;

/**
 * The other name of Tooltip, with its side of the target named Direction.
 */
public class YFTooltip extends Tooltip {

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private YFTooltip(Builder builder) {
        super(builder);
    }
}
