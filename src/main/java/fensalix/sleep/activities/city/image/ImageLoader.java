package fensalix.sleep.activities.city.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import fensalix.sleep.applications.SleepApp;

/**
 * Decodes an image path (a URL, a file path or a drawable's name) through Fresco's pipeline.
 */
public class ImageLoader {

    public static void load(String path, final ImageLoadCallback callback) {
        if (path == null) {
            callback.onFailure("no image path");
            return;
        }
        Uri uri;
        if (path.contains("://")) {
            uri = Uri.parse(path);
        } else if (path.startsWith("/")) {
            uri = Uri.fromFile(new java.io.File(path));
        } else {
            // A bare name is a packaged drawable, as the catalogue names it.
            Context context = SleepApp.getContext();
            String name = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : path;
            int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (res == 0) {
                callback.onFailure("no drawable " + name);
                return;
            }
            uri = UriUtil.getUriForResourceId(res);
        }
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
                callback.onFailure(cause == null ? "failed" : cause.getMessage());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
