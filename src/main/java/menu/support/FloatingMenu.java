/*
 * Builds a floating, non-focusable overlay window that holds the shared speed menu layout over an
 * activity. The constructor prepares wrap-content, translucent window params anchored top-left, a
 * fifth of the screen height down. It also makes the logo draggable through DragTouchListener and
 * posts hideRunnable with a three-second delay. show() adds the view to the window manager, or
 * updates its layout once attached. The handler and hideRunnable are shared with the drag
 * listener, which cancels and reposts that task around touches.
 */
package menu.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

import click.TouchCallback;
import strings.StringLookup;

public final class FloatingMenu {

    public WindowManager windowManager;
    public SpeedMenuControlLayout menuView;
    public WindowManager.LayoutParams layoutParams;
    public Context context;
    /**
     * A main-looper handler runs the delayed task on the UI thread, whichever thread built the
     * menu.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UpdateCheckRunnable hideRunnable = new UpdateCheckRunnable(this, 0);
    public boolean attached = false;

    public FloatingMenu(Activity activity) {
        this.context = activity;
        this.windowManager = (WindowManager) activity.getSystemService(StringLookup.lookup("", ""));
        this.layoutParams = new WindowManager.LayoutParams();
        // -2 is WRAP_CONTENT for both sizes, and format -3 is PixelFormat.TRANSLUCENT.
        this.layoutParams.height = -2;
        this.layoutParams.width = -2;
        this.layoutParams.format = -3;
        this.layoutParams.packageName = activity.getPackageName();
        // Key input stays with the activity, and touches outside the small window pass through to
        // it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Follow the activity into fullscreen mode
        if ((activity.getWindow().getAttributes().flags & 1024) == 1024) {
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        this.layoutParams.gravity = Gravity.TOP | Gravity.START;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a display 1920 pixels high, y is 384, so the menu starts that far below the
        // top edge, at the left.
        this.layoutParams.y = displayMetrics.heightPixels / 5;
        // Shared layout instance, created again for each new activity so that none reuses a
        // destroyed one's
        if (SpeedMenuControlLayout.instance == null || SpeedMenuControlLayout.instance.getContext() != activity) {
            // Checking again under the class lock keeps two threads from each building a layout
            // for the same activity.
            synchronized (SpeedMenuControlLayout.class) {
                if (SpeedMenuControlLayout.instance == null || SpeedMenuControlLayout.instance.getContext() != activity) {
                    SpeedMenuControlLayout.instance = new SpeedMenuControlLayout(activity);
                }
            }
        }
        this.menuView = SpeedMenuControlLayout.instance;
        SpeedMenuControlLayout layout = this.menuView;
        View view = layout.getLogoView();
        if (layout != null) {
            TouchState touchState = new TouchState();
            WindowManager windowManager = this.windowManager;
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            TouchCallback touchCallback = new TouchCallback(this);
            // Only the logo view gets the listener, so only the logo drags. The listener edits
            // this menu's layoutParams object in place.
            view.setOnTouchListener(new DragTouchListener(touchState, touchCallback, windowManager, layoutParams, layout));
        }
        handler.postDelayed(hideRunnable, 3000);
    }

    public final void show() {
        // Once attached, show() only pushes the current params, such as a position changed by
        // dragging, to the existing window.
        if (this.attached) {
            if (this.attached) {
                this.windowManager.updateViewLayout(this.menuView, this.layoutParams);
            }
            return;
        }
        // A finishing or destroyed activity has no usable window for a new view, so show() returns
        // without adding it.
        if (this.context instanceof Activity && (((Activity) this.context).isFinishing() || ((Activity) this.context).isDestroyed())) {
            return;
        }
        try {
            // A view that already has a parent cannot be added again, so the shared layout is
            // removed first if it is still attached.
            if (this.menuView.getParent() != null) {
                this.windowManager.removeViewImmediate(this.menuView);
            }
            this.windowManager.addView(this.menuView, this.layoutParams);
            this.attached = true;
        } catch (WindowManager.BadTokenException | IllegalArgumentException | IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
