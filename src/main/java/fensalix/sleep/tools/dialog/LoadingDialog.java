/*
 * Builds a non-cancellable dialog whose whole content is an indeterminate spinner centred in a
 * FrameLayout. Builder collects the size, tint and backdrop alpha and hands them to the protected
 * constructor. The constructor does all view and window setup at once, so changing Builder values
 * after build has no effect on that dialog.
 */
package fensalix.sleep.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown over the screen while something loads; it cannot be cancelled by the user.
 * Built with Builder(context).setSize(px).setColor(colour).build(); setAlpha sets the
 * backdrop's opacity (0-255).
 */
public class LoadingDialog extends Dialog {

    protected LoadingDialog(Context context, int size, int color, int alpha) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes it; only a dismiss from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        FrameLayout root = new FrameLayout(context);
        // size is in pixels and is used for both width and height, 100 by default.
        root.addView(spinner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // The backdrop is black at the given alpha, 0 by default and so fully transparent,
            // while 128 gives half-opaque black. The system dim is turned off so that this colour
            // is the only shading.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
            window.setDimAmount(0f);
        }
    }

    public static class Builder {
        protected final Context context;
        protected int size = 100;
        protected int color = Color.WHITE;
        protected int alpha = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context, size, color, alpha);
        }
    }
}
