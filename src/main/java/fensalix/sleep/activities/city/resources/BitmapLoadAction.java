package fensalix.sleep.activities.city.resources;

import android.graphics.Bitmap;

/**
 * Result of a city bitmap request: the bitmap for the given index, or the url that failed.
 */
public interface BitmapLoadAction {
    void onLoaded(int index, Bitmap bitmap);

    void onFailed(int index, String url);
}
