package fensalix.sleep.activities.city.resources;

import android.content.Context;

import fensalix.sleep.models.Placeable;

/**
 * TownView's placeable: the city's PlaceableView sized from a fractional ground width.
 */
public class PlaceableView extends fensalix.sleep.activities.city.PlaceableView {

    public PlaceableView(Context context, Placeable place, boolean clickable) {
        super(context, place);
        setClickable(clickable);
    }

    public void retuneSize(float gWidth, int edgeLen) {
        retuneSize(Math.round(gWidth), edgeLen);
    }
}
