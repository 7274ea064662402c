/*
 * Seeds two towns through the town helper, marks town 1 as last edited and launches YFLActivity.
 * It then clicks the list button and a list item, running the main looper after each step before
 * reading titles, visibility and the stored town id.
 */
package fensalix.sleep.activities.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.constants.Pattern;
import fensalix.sleep.models.town.Town;
import fensalix.sleep.models.town.block.TownBlock;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * The town list and editor (YFLActivity): the editor opens on the last edited town, the list
 * opens another one in it, and back leaves the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TownEditorTest {

    /**
     * Each town is saved under the given id with one 3x3 block at (0, 0) that refers to it by that
     * id.
     */
    private static Town town(int id, String title) {
        Town town = new Town(title, 1);
        town.setTownId(id);
        town.insert();
        new TownBlock(Pattern.p3x3, id, "BlockType", 1, new Point(0, 0)).insert();
        return town;
    }

    @Test
    public void listOpensTownInEditorAndBackLeaves() {
        // Clears towns left by other tests, so the list holds exactly the two below.
        Town.deleteAll();
        town(1, "Harbour");
        town(2, "Hilltop");
        CoreDataManager.getSuDataManager().setPrevEditTownId(1);

        ActivityController<YFLActivity> controller = Robolectric.buildActivity(YFLActivity.class).setup();
        ShadowLooper.idleMainLooper();
        YFLActivity activity = controller.get();

        TextView title = activity.findViewById(R.id.editcity_title);
        assertEquals("Harbour", title.getText().toString());

        activity.findViewById(R.id.editcity_townlistbutton).performClick();
        // Runs work posted within the next second, so the list is shown before it is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView list = activity.findViewById(R.id.townlist_list);
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Positions count from 0, so position 1 is Hilltop, as the title check below confirms.
        list.performItemClick(list, 1, 1);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Hilltop", title.getText().toString());
        assertEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());
        // Opening a town from the list also stores it as the last edited one.
        assertEquals(2, CoreDataManager.getSuDataManager().getPrevEditTownId());

        activity.onBackPressed();
        // With the editor showing, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
