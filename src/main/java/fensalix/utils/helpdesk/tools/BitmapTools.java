package fensalix.utils.helpdesk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTools {

    /**
     * Decodes a bitmap resource, keeping one pixel in every sampleSize along each side.
     */
    public static Bitmap getImage(Context context, int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
