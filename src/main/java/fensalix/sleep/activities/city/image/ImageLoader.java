/*
 * Fetches and decodes an image through Fresco's image pipeline and passes the result to an
 * ImageLoadCallback. The subscriber runs on Fresco's immediate UI-thread executor. A null path
 * fails at once without touching the pipeline, and a failure message is taken from the pipeline's
 * failure cause when there is one.
 */
package fensalix.sleep.activities.city.image;

import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Decodes an image path (the address of a catalogue picture, as BuildingType.getImageUri parses
 * it) through Fresco's pipeline.
 */
public class ImageLoader {

    public static void load(String path, final ImageLoadCallback callback) {
        if (path == null) {
            // A null path is reported as a failure rather than thrown, so callers handle it on the
            // same failure path as a failed download.
            callback.onFailure("no image path");
            return;
        }
        Uri uri = Uri.parse(path);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(android.graphics.Bitmap bitmap) {
                if (bitmap != null) {
                    // The pipeline recycles its own bitmap once the data source closes.
                    callback.onSuccess(bitmap.copy(bitmap.getConfig(), false));
                } else {
                    callback.onFailure("no bitmap");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                Throwable cause = source.getFailureCause();
                // A failure that has no cause is reported with the fixed text "failed".
                callback.onFailure(cause == null ? "failed" : cause.getMessage());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
