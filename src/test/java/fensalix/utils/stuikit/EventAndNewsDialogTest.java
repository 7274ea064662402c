/*
 * Runs the event and news dialogs in a Robolectric FragmentActivity. One test shows an event
 * dialog, reads its title and second-button visibility, and clicks its first button. The other
 * test shows both dialogs, recreates the activity and checks that neither fragment is found
 * afterwards. The shared helper builds the event dialog and records each view passed to the
 * first-button callback in the caller's list, so a test can see which view a click came from.
 */
package fensalix.utils.stuikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.utils.stuikit.dialog.STEventDialog;
import fensalix.utils.stuikit.dialog.STNewsDialog;
import fensalix.utils.stuikit.model.Event;
import fensalix.utils.stuikit.model.News;
import kotlin.Pair;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class EventAndNewsDialogTest {

    private static STEventDialog eventDialog(List<View> clicks) {
        STEventDialog dialog = new STEventDialog();
        // With this event the first test expects the second button to be GONE, so changing these
        // arguments can change that check.
        dialog.setEvent(new Event(R.drawable.error_unknown, "Festival", "Build at night", null,
                new Pair<>(R.string.confirm, null), true));
        STEventDialog.PairButtonClickCallbacks callbacks = new STEventDialog.PairButtonClickCallbacks();
        callbacks.setButton1Callback(view -> {
            clicks.add(view);
            // A Kotlin function type that returns Unit must get Unit.INSTANCE back from a Java
            // lambda.
            return Unit.INSTANCE;
        });
        dialog.setPairButtonClickListener(callbacks);
        return dialog;
    }

    @Test
    public void theEventDialogShowsItsEventAndItsButtonRunsTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<View> clicks = new ArrayList<>();
        STEventDialog dialog = eventDialog(clicks);
        dialog.show(activity.getSupportFragmentManager(), "event");
        // show() commits its fragment transaction without running it at once; idling the main
        // looper runs it, so requireView() has a view to return.
        ShadowLooper.idleMainLooper();

        View root = dialog.requireView();
        assertEquals("Festival", ((TextView) root.findViewById(R.id.text_view_dialog_title_event)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.general_button_button2_event).getVisibility());
        View button1 = root.findViewById(R.id.general_button_button1_event);
        button1.performClick();
        // List.of(button1) equals clicks only if exactly one click arrived and it carried this
        // same button view.
        assertEquals(List.of(button1), clicks);
    }

    @Test
    public void bothDialogsCloseWhenTheActivityIsRecreatedWithoutTheirContent() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        eventDialog(new ArrayList<>()).show(controller.get().getSupportFragmentManager(), "event");
        new STNewsDialog(0, new News("https://example.com/news", "", "News", "Body", null), null, null)
                .show(controller.get().getSupportFragmentManager(), "news");
        ShadowLooper.idleMainLooper();

        // recreate() destroys the activity and builds a new one from saved state; idling the
        // looper again lets work posted during that run before the lookups below.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        // controller.get() now returns the recreated activity, so both lookups search the new
        // fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("event"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("news"));
    }
}
