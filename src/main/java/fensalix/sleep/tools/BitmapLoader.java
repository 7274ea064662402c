package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.Point;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Bitmaps decoded from drawable resources (getImage; decode, loadBitmap and load are other names
 * of it), and images shown in Fresco views (load; loadImage, setImage, loadResized and
 * setupFrescoImageAuto are other names).
 */
public class BitmapLoader {

    /** The drawable resource decoded, downsampled by sampleSize (1 = full size). */
    public static Bitmap getImage(Context context, int res, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), res, options);
    }

    public static Bitmap decode(Context context, int res, int sampleSize) {
        return getImage(context, res, sampleSize);
    }

    public static Bitmap loadBitmap(Context context, int res, int sampleSize) {
        return getImage(context, res, sampleSize);
    }

    public static Bitmap load(Context context, int res, int sampleSize) {
        return getImage(context, res, sampleSize);
    }

    public static void load(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void loadImage(SimpleDraweeView view, Uri uri) {
        load(view, uri);
    }

    public static void setImage(SimpleDraweeView view, Uri uri) {
        load(view, uri);
    }

    /** Shows the image at the view's height, its width following the image's aspect ratio. */
    public static void setupFrescoImageFixHeight(final SimpleDraweeView view, Uri uri) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        if (info != null && info.getHeight() > 0) {
                            view.setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .build());
    }

    /**
     * Shows the image in the view: size (when given) sets the view's size in pixels, resize
     * (when given) decodes the image down to it, and listener hears when it is set.
     * loadImage, setImage, loadResized and setupFrescoImageAuto take the same arguments.
     */
    public static void load(SimpleDraweeView view, Uri uri, Point size, Point resize, ControllerListener<ImageInfo> listener) {
        if (size != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = size.x;
                params.height = size.y;
                view.setLayoutParams(params);
            }
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        if (resize != null) request.setResizeOptions(new ResizeOptions(resize.x, resize.y));
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .setControllerListener(listener)
                .build());
    }

    public static void loadImage(SimpleDraweeView view, Uri uri, Point size, Point resize, ControllerListener<ImageInfo> listener) {
        load(view, uri, size, resize, listener);
    }

    public static void setImage(SimpleDraweeView view, Uri uri, Point size, Point resize, ControllerListener<ImageInfo> listener) {
        load(view, uri, size, resize, listener);
    }

    public static void loadResized(SimpleDraweeView view, Uri uri, Point size, Point resize, ControllerListener<ImageInfo> listener) {
        load(view, uri, size, resize, listener);
    }

    public static void setupFrescoImageAuto(SimpleDraweeView view, Uri uri, Point size, Point resize, ControllerListener<ImageInfo> listener) {
        load(view, uri, size, resize, listener);
    }
}
