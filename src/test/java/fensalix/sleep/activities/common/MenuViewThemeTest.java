package fensalix.sleep.activities.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fensalix.sleep.R;
import fensalix.sleep.tools.theme.DayThemeColors;
import fensalix.sleep.tools.theme.NightThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class MenuViewThemeTest {

    @After
    public void backToDay() {
        ThemeManager.apply(new DayThemeColors());
    }

    @Test
    public void nightAndDayThemeRetintTheMenuButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuView menu = new MenuView(activity);
        menu.onFinishInflate();
        activity.setContentView(menu);
        ImageView button = menu.findViewById(R.id.menu_menubutton);

        ThemeManager.apply(new NightThemeColors());
        assertEquals(tint(new NightThemeColors().getIconColor()), button.getColorFilter());

        ThemeManager.apply(new DayThemeColors());
        assertEquals(tint(new DayThemeColors().getIconColor()), button.getColorFilter());
    }

    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
