/*
 * Loads each font from the app's assets on first request and keeps the Typeface on its enum
 * constant for reuse.
 */
package fensalix.sleep.tools.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, read from assets once and kept.
 */
public enum YFFonts {
    REGULAR("avenir_next_lt_regular.otf"),
    LIGHT("avenir_lt_light.ttf");

    private final String assetPath;
    private Typeface typeface;

    YFFonts(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    /**
     * synchronized on the constant so that concurrent first calls create one Typeface.
     */
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
        }
        return typeface;
    }
}
