/*
 * Shows a short text as a rounded bubble in a PopupWindow beside an anchor view. A Builder
 * collects the settings, each under two names, and build() turns the text and look into a TextView
 * styled through TextStyler. show() measures that view and offsets the popup from the anchor
 * according to the chosen side. The bubble closes when tapped, through dismiss(), or after
 * autoDismiss seconds when that is set.
 */
package fensalix.sleep.activities.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import fensalix.sleep.tools.TextStyler;

/**
 * A short text in a bubble beside a view, shown over the window until dismissed (or for
 * autoDismiss seconds). Built with create(window, text), then anchor/setTarget, position/
 * setDirection, and the look; YFTooltip is its other name, with the other builder names.
 */
public class Tooltip {

    /**
     * Gives the side of the anchor on which the bubble appears; setDirection maps
     * YFTooltip.Direction onto these values by name.
     */
    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final PopupWindow popup;
    private final Builder builder;

    /**
     * Fixes the text and look here, while anchor, position and the auto-dismiss delay are read
     * from the builder again at each show().
     */
    protected Tooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.window.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setGravity(builder.gravity);
        if (builder.maxWidth > 0) textView.setMaxWidth(builder.maxWidth);
        // Margins are given in dp: the defaults of 10 and 5 become 20 and 10 px at density 2.
        int padH = Math.round(builder.marginH * density);
        int padV = Math.round(builder.marginV * density);
        textView.setPadding(padH, padV, padH, padV);
        TextStyler.apply(context, textView, builder.font, builder.textStyle, builder.textSize);

        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);
        // Adds an elevation of 4 dp only when the shadow is enabled, which it is by default.
        if (builder.shadow) textView.setElevation(4 * density);

        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // A tap on the bubble itself closes it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static Builder create(Window window, String text) {
        return new Builder(window, text);
    }

    public void show() {
        // Without an anchor, the window's decor view is used, so the bubble drops from the whole
        // window.
        View anchor = builder.anchor != null ? builder.anchor : builder.window.getDecorView();
        View content = popup.getContentView();
        // Measures the content without limits before it is shown, because the offsets below need
        // the bubble's width and height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int xoff;
        int yoff;
        // showAsDropDown starts at the anchor's bottom-left corner. For an anchor of 100 x 40 and
        // a bubble of 60 x 30: TOP gives (20, -70), ending where the anchor starts; LEFT gives
        // (-60, -35), centred on the anchor's middle; BOTTOM gives (20, 0).
        switch (builder.position) {
            case TOP:
                xoff = (anchor.getWidth() - w) / 2;
                yoff = -anchor.getHeight() - h;
                break;
            case LEFT:
                xoff = -w;
                yoff = -(anchor.getHeight() + h) / 2;
                break;
            case RIGHT:
                xoff = anchor.getWidth();
                yoff = -(anchor.getHeight() + h) / 2;
                break;
            case BOTTOM:
            default:
                xoff = (anchor.getWidth() - w) / 2;
                yoff = 0;
                break;
        }
        popup.showAsDropDown(anchor, xoff, yoff);
        // Zero, the default, keeps the bubble until it is tapped or dismissed. The delayed dismiss
        // does nothing if the popup has already closed.
        if (builder.autoDismissSeconds > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.autoDismissSeconds * 1000L);
        }
    }

    public void dismiss() {
        // Checks isShowing so that a repeated or late call, such as the delayed one, does nothing.
        if (popup.isShowing()) popup.dismiss();
    }

    /** The window the tooltip is shown in. */
    public PopupWindow getDialog() {
        return popup;
    }

    /**
     * Holds the settings with their defaults: a white bubble, black 16-size centred text, 10 x 5
     * dp margins, a shadow, placement below the anchor and no auto-dismiss.
     */
    public static class Builder {
        final Window window;
        final String text;
        View anchor;
        Position position = Position.BOTTOM;
        int backgroundColor = Color.WHITE;
        /**
         * Zero leaves the text width unbounded.
         */
        int maxWidth;
        int marginH = 10;
        int marginV = 5;
        String font;
        int textColor = Color.BLACK;
        int textSize = 16;
        int gravity = android.view.Gravity.CENTER;
        int textStyle = Typeface.NORMAL;
        boolean shadow = true;
        /**
         * Counted in seconds; zero or less means the bubble is never closed by time.
         */
        int autoDismissSeconds;

        protected Builder(Window window, String text) {
            this.window = window;
            this.text = text;
        }

        public Builder anchor(View view) {
            this.anchor = view;
            return this;
        }

        public Builder setTarget(View view) {
            return anchor(view);
        }

        public Builder position(Position position) {
            this.position = position;
            return this;
        }

        /**
         * Maps by name, so every Direction must share its name with a Position; otherwise valueOf
         * throws IllegalArgumentException.
         */
        public Builder setDirection(YFTooltip.Direction direction) {
            return position(Position.valueOf(direction.name()));
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            return backgroundColor(color);
        }

        public Builder maxWidth(int px) {
            this.maxWidth = px;
            return this;
        }

        public Builder setMaxWidth(int px) {
            return maxWidth(px);
        }

        /** Space between the text and the bubble's edge, in dp: horizontal, vertical. */
        public Builder margin(int horizontal, int vertical) {
            this.marginH = horizontal;
            this.marginV = vertical;
            return this;
        }

        public Builder setSpacing(int horizontal, int vertical) {
            return margin(horizontal, vertical);
        }

        /** Font (asset path, null for the default), colour, size (as TextStyler scales it) and gravity. */
        public Builder textStyle(String font, int color, int size, int gravity) {
            this.font = font;
            this.textColor = color;
            this.textSize = size;
            this.gravity = gravity;
            return this;
        }

        public Builder setTextInfos(String font, int color, int size, int gravity) {
            return textStyle(font, color, size, gravity);
        }

        /** Typeface style of the text (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
        public Builder style(int typefaceStyle) {
            this.textStyle = typefaceStyle;
            return this;
        }

        public Builder shadowEnabled(boolean enabled) {
            this.shadow = enabled;
            return this;
        }

        public Builder autoDismiss(int seconds) {
            this.autoDismissSeconds = seconds;
            return this;
        }

        /**
         * Each call makes a new Tooltip with its own popup from the current settings.
         */
        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
