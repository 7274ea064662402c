/*
 * Follows the tutorial menu from the main screen into the basic tutorial pages, then to the
 * shaking-difficulty screen and back. The screens stack as children of root_container, and top()
 * reads the last one added. Before each test, the nights are deleted and the walkthrough flag is
 * cleared, so the launcher intent lands on the main screen, and After destroys the activity.
 */
package fensalix.sleep.activities.tutorial;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewTest {
    /**
     * Assigned in Before and destroyed in After.
     */
    private ActivityController<YFActivity> controller;
    private YFActivity activity;

    @Before
    public void startAtTheMainScreen() {
        Building.deleteAll();
        // Without this, a launch would open the walkthrough instead of the main screen.
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeScreens() {
        controller.pause().stop().destroy();
    }

    /**
     * The last child is the screen opened most recently. An empty stack gives null here.
     */
    private View top() {
        ViewGroup stack = activity.findViewById(R.id.root_container);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    @Test
    public void pagesThroughTheBasicsAndFollowsTheLinkToTheShakingScreen() {
        // the settings screen's Tutorial row opens the menu this way (SettingsView.openPage)
        activity.openPage(R.layout.activity_tutorial, null, false, false);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = top().findViewById(R.id.tutorial_recyclerview);
        // The RecyclerView only creates its row views once measured and laid out, so the test
        // fixes it at 1080 × 1920, which gives the five rows checked next.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(5, rows.getChildCount());
        // The second row opens the basic tutorial.
        rows.getChildAt(1).findViewById(R.id.tutorial_cell_root).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("TutorialDetailView", top().getClass().getSimpleName());
        ViewPager pager = top().findViewById(R.id.tutorialdetail_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        // Index 4 is the fifth of the seven pages. Only the pages that the ViewPager keeps
        // attached around it are scanned below.
        pager.setCurrentItem(4);
        View link = null;  // only page 5 shows its link
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tutorialdetail_bottombutton);
            if (button.getVisibility() == View.VISIBLE) link = button;
        }
        // If no attached page showed its link, link is still null here and this line throws.
        assertEquals(activity.getString(R.string.basic_tutorial_title_5), ((TextView) ((View) link.getParent())
                .findViewById(R.id.tutorialdetail_page_toptext)).getText().toString());
        link.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ShakingDifficultyView", top().getClass().getSimpleName());

        // The first back press leaves the shaking screen, and the detail view's own back button
        // then returns to the menu.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        top().findViewById(R.id.tutorialdetail_backbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("TutorialView", top().getClass().getSimpleName());
    }
}
