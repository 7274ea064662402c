package fensalix.sleep.activities.city.image;

import android.graphics.Bitmap;

/**
 * Result of an ImageLoader request, delivered on the main thread.
 */
public interface ImageLoadCallback {
    void onSuccess(Bitmap bitmap);

    void onFailure(String message);
}
