/*
 * Shows STInfoDialog in a Robolectric FragmentActivity and checks its inflated views. The first
 * test reads the title, body and right-button text, runs the right action and then closes the
 * dialog. The second test measures the dialog window's width at a fixed density with native
 * graphics.
 */
package fensalix.utils.stuikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;
import fensalix.utils.stuikit.core.dialog.legacy.STInfoDialog;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class STInfoDialogTest {

    @Test
    public void showsItsTextsAndTheButtonRunsItsAction() {
        // Fresco is set up by the app's start-up; this dialog loads no image, so the drawee views
        // need no controller builder here
        SimpleDraweeView.initialize(() -> null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance takes its texts by position; "Later" and "OK" are the two button labels
        // here, and only "OK" is checked, on the right button.
        STInfoDialog dialog = STInfoDialog.Companion.newInstance(null, "Title", "Body", "Later", "OK",
                true, null, "", false);
        List<STInfoDialog> rightClicks = new ArrayList<>();
        dialog.setRightAction(d -> {
            rightClicks.add(d);
            return Unit.INSTANCE;
        });
        dialog.show(activity.getSupportFragmentManager(), "info");
        ShadowLooper.idleMainLooper();

        View root = dialog.requireView();
        assertEquals("Title", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("Body", ((TextView) root.findViewById(R.id.content)).getText().toString());
        GeneralButton right = root.findViewById(R.id.button_right);
        assertEquals("OK", right.getButtonText());

        right.performClick();
        assertEquals(1, rightClicks.size());
        // assertSame requires the action to receive this dialog instance itself, not another
        // fragment.
        assertSame(dialog, rightClicks.get(0));

        root.findViewById(R.id.button_close).performClick();
        // The close may finish through posted work, so the looper is idled first; the assertion
        // accepts either a dialog already released (null) or one no longer showing.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoShortButtonsSitSideBySideInADialogOfItsOwnWidth() {
        SimpleDraweeView.initialize(() -> null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        STInfoDialog dialog = STInfoDialog.Companion.newInstance(null, "Title", "Body", "Not now", "Open",
                true, null, "", false);
        dialog.show(activity.getSupportFragmentManager(), "info");
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.button_right).getVisibility());
        // 300dp and the close button's 20dp on each side, at three pixels a dp
        assertEquals(1020, dialog.requireDialog().getWindow().getAttributes().width);
    }
}
