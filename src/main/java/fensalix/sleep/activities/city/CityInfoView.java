/*
 * Shows a horizontal badge: a square icon, a main number and a sub value that stays hidden until
 * it is set. The setters return the view itself so that calls can be chained, e.g.
 * setBadge(b).setMainValue(12, c).setSubValue(5, c).
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Action1;

/**
 * A badge of the big-city screen: an icon, a main value and an optional sub value (a percentage).
 * A tap runs the click action.
 */
public class CityInfoView extends LinearLayout {
    private ImageView badge;
    private TextView mainValue;
    private TextView subValue;

    public CityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        badge = new ImageView(context);
        mainValue = new TextView(context);
        subValue = new TextView(context);
        // Starts GONE so that it takes no room; only setSubValue makes it visible, and nothing
        // here hides it again.
        subValue.setVisibility(GONE);
        // Converts 32 dp to pixels: at density 2.0 the icon is 64 x 64 px, and at 1.5 it is 48 x
        // 48 px.
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        addView(badge, new LayoutParams(size, size));
        addView(mainValue);
        addView(subValue);
    }

    public CityInfoView setBadge(Bitmap bitmap) {
        badge.setImageBitmap(bitmap);
        return this;
    }

    public CityInfoView setMainValue(int value, int color) {
        mainValue.setText(String.valueOf(value));
        mainValue.setTextColor(color);
        return this;
    }

    public CityInfoView setSubValue(int value, int color) {
        // Formats the value as a percentage with a plus sign, e.g. 15 becomes "+15%".
        subValue.setText("+" + value + "%");
        subValue.setTextColor(color);
        subValue.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Calls the action with null. The action is not checked for null, so one must be given before
     * the view is tapped.
     */
    public void setClickAction(final Action1<Void> action) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.call(null);
            }
        });
    }
}
