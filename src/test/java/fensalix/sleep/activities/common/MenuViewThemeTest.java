/*
 * One test builds a MenuView in a bare Activity and applies night and day colours through
 * ThemeManager, checking the button's colour filter after each. The other test moves the default
 * time zone so that it is night now, launches YFActivity, waits for the night theme and opens
 * settings. It then walks up from a setting title to the first opaque colour behind it. The After
 * method restores the zone and the day colours, which outlive a single test.
 */
package fensalix.sleep.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.theme.DayThemeColors;
import fensalix.sleep.tools.theme.NightTheme;
import fensalix.sleep.tools.theme.NightThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class MenuViewThemeTest {
    /**
     * Captured when JUnit makes the instance for a test, before that test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<YFActivity> controller;

    @After
    public void backToDay() {
        // Only the second test launches YFActivity, so the controller can be null.
        if (controller != null) controller.pause().stop().destroy();
        TimeZone.setDefault(zone);
        ThemeManager.apply(new DayThemeColors());
    }

    @Test
    public void nightAndDayThemeRetintTheMenuButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuView menu = new MenuView(activity);
        // A view made with its constructor is not inflated, so the framework never calls
        // onFinishInflate; the test calls it here.
        menu.onFinishInflate();
        activity.setContentView(menu);
        ImageView button = menu.findViewById(R.id.menu_menubutton);

        ThemeManager.apply(new NightThemeColors());
        // Checked with no looper run, so apply must retint at once; the filters compare equal on
        // colour and mode.
        assertEquals(tint(new NightThemeColors().getIconColor()), button.getColorFilter());

        ThemeManager.apply(new DayThemeColors());
        assertEquals(tint(new DayThemeColors().getIconColor()), button.getColorFilter());
    }

    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void atNightTheSettingsRowsStandOnTheNightBackground() throws InterruptedException {
        // a zone where it is now 02:xx, inside the night theme's hours (20:00-04:00)
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Hours to add so that UTC becomes 02. For example, utcHour 5 gives (-3 % 24 + 24) % 24 =
        // 21, which becomes GMT-03:00, and utcHour 20 gives 6, which becomes GMT+06:00.
        int offset = ((2 - utcHour) % 24 + 24) % 24;
        // Offsets over 12 are moved below zero, so the zone stays between -11 and +12 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        SFDataManager sf = CoreDataManager.getSfDataManager();
        sf.setNeedWalkthrough(false);
        sf.setShowMainViewCM(false);
        sf.setShowCrashReport(false);
        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        // the main screen's clock tick turns the night theme on
        for (int i = 0; i < 100 && !(ThemeManager.getTheme() instanceof NightTheme); i++) {
            // Real time passes between looper runs so the tick can fire; the wait is at most 100
            // rounds of 30 ms.
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.realmenu_setting).performClick();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at 1080x1920 so the new screen's views have sizes before they are
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup stack = activity.findViewById(R.id.root_container);
        // The title comes from the top of the stack, which is the settings screen just opened.
        TextView title = stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.setting_cell_title);

        assertEquals(new NightTheme().getBackgroundColor(), colourBehind(title));
        assertNotEquals(title.getCurrentTextColor(), colourBehind(title));
    }

    /** The colour of the nearest solid background under the view, itself included. */
    private static int colourBehind(View view) {
        // Starts at the view itself; a ColorDrawable with alpha 0 is passed over as see-through.
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getAlpha() > 0) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
    }
}
