package com.joke.speedmenu.widget;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the speedmenu library's menu (not served by any registry): the control layout that
 * the floating menu (menu/*) shows, a logo icon to drag plus a row of controls that can be shown
 * or hidden.
 */
public class SpeedMenu {

    public static class SpeedMenuControlLayout extends FrameLayout {

        public static SpeedMenuControlLayout instance;

        public final ImageView iconView;
        private final LinearLayout controls;

        public SpeedMenuControlLayout(Activity activity) {
            super(activity);
            LinearLayout row = new LinearLayout(activity);
            iconView = new ImageView(activity);
            controls = new LinearLayout(activity);
            controls.setVisibility(View.GONE);
            row.addView(iconView);
            row.addView(controls);
            addView(row);
        }

        public View getLogoView() {
            return iconView;
        }

        public void setControlsVisible(boolean visible) {
            controls.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
