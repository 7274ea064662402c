package fensalix.sleep.models;

import android.graphics.Point;

import fensalix.sleep.constants.Pattern;

/**
 * Something that stands on a town block: a building or a decoration. Its footprint comes from its
 * type; a flipped placeable is drawn mirrored.
 */
public abstract class Placeable {
    private transient Point position;
    private transient Point blockPosition;
    private transient boolean flipped;

    /**
     * The footprint of this placeable's type, or null when the type is unknown.
     */
    public abstract Pattern getType();

    /**
     * The same footprint, as the city layout reads it.
     */
    public Pattern getPattern() {
        return getType();
    }

    public int getWidth() {
        return getType().getWidth();
    }

    public int getHeight() {
        return getType().getHeight();
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public Point getBlockPosition() {
        return blockPosition;
    }

    public void setBlockPosition(Point blockPosition) {
        this.blockPosition = blockPosition;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
