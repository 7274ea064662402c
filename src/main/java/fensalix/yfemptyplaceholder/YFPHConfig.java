/*
 * Collects the placeholder's title, description and image settings through chained setters that
 * each return the same instance. build then turns the current fields into a new vertical
 * LinearLayout of centred children. Because each build call makes fresh views, one config can
 * build several placeholders. The image comes first and only when a resource was set, while the
 * title and description TextViews are added on every build, even when their texts were never set.
 */
package fensalix.yfemptyplaceholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the view shown in place of an empty list: an image, a title and a description, centred.
 * The caller attaches the built view to its container.
 */
public class YFPHConfig {

    private String title;
    private String titleFont;
    private int titleSize;
    private int titleColor;
    private String description;
    private String descriptionFont;
    private int descriptionSize;
    private int descriptionColor;
    private int imageResId;
    private Point imageSize;

    /**
     * Private, so instances come only from create.
     */
    private YFPHConfig() {
    }

    public static YFPHConfig create(Context context) {
        return new YFPHConfig();
    }

    public YFPHConfig setTitle(String title, String font, int size, int color) {
        this.title = title;
        this.titleFont = font;
        this.titleSize = size;
        this.titleColor = color;
        return this;
    }

    public YFPHConfig setDescription(String description, String font, int size, int color) {
        this.description = description;
        this.descriptionFont = font;
        this.descriptionSize = size;
        this.descriptionColor = color;
        return this;
    }

    /**
     * A resource id of 0 or less shows no image.
     */
    public YFPHConfig setPlaceholderImage(int resId, Point size) {
        this.imageResId = resId;
        this.imageSize = size;
        return this;
    }

    public View build(Activity activity, ViewGroup container) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // imageSize is read only inside this branch, so it must be set whenever resId is positive.
        if (imageResId > 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(imageResId);
            // The Point's x and y become the image's width and height in pixels.
            root.addView(image, new LinearLayout.LayoutParams(imageSize.x, imageSize.y));
        }
        root.addView(text(activity, title, titleFont, titleSize, titleColor));
        root.addView(text(activity, description, descriptionFont, descriptionSize, descriptionColor));
        return root;
    }

    private static TextView text(Activity activity, String text, String font, int size, int color) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        // font names a file in the app's assets; null keeps the TextView's default typeface.
        if (font != null) {
            view.setTypeface(Typeface.createFromAsset(activity.getAssets(), font));
        }
        // size is in scaled pixels, so 16 gives 16sp; 0 or less keeps the TextView's default size.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return view;
    }
}
