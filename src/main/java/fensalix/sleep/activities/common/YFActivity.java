package fensalix.sleep.activities.common;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.R;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

/**
 * The launcher and host of the screen stack: activity_root's YFContainer, into which screens are
 * pushed by layout id. On the first run it opens the walkthrough (firstShow), later runs the main
 * screen. Back pops the stack; activity results go to the top screen. Screens share one bundle
 * (SleepApp's), read through getArguments / getIntentExtras / getSharedData.
 *
 * It is also the base of the newer Activities, which set their own content: only YFActivity
 * itself hosts the stack. As host it follows the theme: its window, behind every screen, takes the
 * theme's activity colour.
 */
public class YFActivity extends FragmentActivity implements Themed {

    protected Point screenSize;

    /** Colours the window from a newer screen's theme. */
    protected Consumer<Theme> defaultThemeConsumer = new Consumer<Theme>() {
        @Override
        public void accept(Theme theme) {
            setActivityColor(theme.getActivityColor());
        }
    };

    private YFContainer container;
    private FrameLayout shareContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenSize = YFMath.getScreenSize();
        if (getClass() != YFActivity.class) return;

        setContentView(R.layout.activity_root);
        shareContainer = (FrameLayout) findViewById(R.id.root_share_container);
        container = (YFContainer) findViewById(R.id.root_container);
        container.setRootActivity(this);
        ThemeManager.register(this);

        if (CoreDataManager.getSfDataManager().getNeedWalkthrough()) {
            Bundle extras = new Bundle();
            extras.putBoolean("firstShow", true);
            openScreen(R.layout.activity_walkthrough, extras, false, false);
        } else {
            openScreen(R.layout.activity_main, null, false, false);
        }
    }

    /**
     * Pushes the screen whose layout is given. Non-null extras replace the shared bundle; null
     * keeps it. is_pushed removes the current top instead of hiding it.
     */
    public void openScreen(int layout, Bundle extras, boolean is_pushed, boolean animated) {
        if (extras != null) {
            Bundle stored = SleepApp.getSharedBundle();
            stored.clear();
            stored.putAll(extras);
        }
        container.pushView(layout, is_pushed, animated);
    }

    public void openPage(int layout, Bundle extras, boolean is_pushed, boolean animated) {
        openScreen(layout, extras, is_pushed, animated);
    }

    public void showView(int layout, Bundle extras, boolean is_pushed, boolean animated) {
        openScreen(layout, extras, is_pushed, animated);
    }

    public void showLayout(int layout, Bundle extras, boolean is_pushed, boolean animated) {
        openScreen(layout, extras, is_pushed, animated);
    }

    public void changeView(int layout, Bundle extras, boolean is_pushed, boolean animated) {
        openScreen(layout, extras, is_pushed, animated);
    }

    public Bundle getSharedData() {
        return SleepApp.getSharedBundle();
    }

    public Bundle getArguments() {
        return getSharedData();
    }

    public Bundle getIntentExtras() {
        return getSharedData();
    }

    /** Merges: keys already shared stay unless overwritten. */
    public void storeSharedData(Bundle extras) {
        getSharedData().putAll(extras);
    }

    /** The main screen's primary colour, for the screens opened from it. */
    public void storeSharedData(int primaryColor) {
        getSharedData().putInt("primaryColor", primaryColor);
    }

    /** A screen's result for the screen under it, which reads it from the shared bundle. */
    public void setResultBundle(Bundle result) {
        storeSharedData(result);
    }

    public FrameLayout getShareContainer() {
        return shareContainer;
    }

    /** Keeps the screen on and shows the app over the lock screen while the user sleeps. */
    public void enterSleepMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public void setActivityColor(int color) {
        getWindow().setStatusBarColor(color);
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /** The primary colour is the status bar's; the window keeps the theme's colour behind the screen. */
    public void applyPrimaryColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void applyBackgroundColor(int color) {
        setActivityColor(color);
    }

    public void showErrorDialog(int titleRes, int imageRes, int messageRes) {
        new fensalix.sleep.dialogs.SocialErrorDialog(titleRes, imageRes, messageRes, null).show(getSupportFragmentManager(), "error_dialog_2");
    }

    /** A size given on the 375 x 667 reference screen, scaled to this screen. */
    public Point scaledSize(int width, int height) {
        return new Point(screenSize.x * width / 375, screenSize.y * height / 667);
    }

    @Override
    public Consumer<Theme> getThemeConsumer() {
        return defaultThemeConsumer;
    }

    @Override
    protected void onDestroy() {
        ThemeManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (container == null) {
            super.onBackPressed();
            return;
        }
        // The Activity finishes only when the container had nothing to pop.
        if (!container.popView()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (container != null) {
            container.dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
