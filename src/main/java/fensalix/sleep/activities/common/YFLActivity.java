/*
 * Hosts a stack of screens inside one YFContainer view and implements SleepStateProvider. On
 * creation it stores the previously edited town id in SleepApp's shared bundle, then pushes the
 * town list and the city editor, in that order and without animation. Screens pass data through
 * that shared bundle. The back key asks the container to pop before the activity finishes, and
 * activity results are forwarded to the container.
 */
package fensalix.sleep.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import fensalix.sleep.R;
import fensalix.sleep.activities.main.SleepStateProvider;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.tools.coredata.CoreDataManager;

public class YFLActivity extends Activity implements SleepStateProvider {

  private YFContainer container;
  private FrameLayout shareContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_root);

    // Init our view
    shareContainer = (FrameLayout) findViewById(R.id.root_share_container);
    // The container gets its root activity before the first pushView call below.
    container = (YFContainer) findViewById(R.id.root_container);
    // Set YFlayout's root activity pointer
    container.setRootActivity(this);

    Bundle bundle = new Bundle();
    // Stored before the two pushes below, so town_id is already in the shared bundle when they
    // run.
    bundle.putInt("town_id", CoreDataManager.getSuDataManager().getPrevEditTownId());

    storeSharedData(bundle);

    // Neither push passes extras, so the shared bundle, including town_id, is left as stored; the
    // city editor is pushed second, after the town list.
    openScreen(R.layout.activity_townlist, null, false, false);
    openScreen(R.layout.activity_editcity, null, false, false);

  }

  /**
   * Non-null extras replace the whole shared bundle: it is cleared first, so earlier keys such as
   * town_id are lost. With null extras the bundle is left unchanged.
   */
  public void openScreen(int layout, Bundle extras, boolean is_pushed, boolean animated) {
    if (extras != null) {
      Bundle stored_extras = SleepApp.getSharedBundle();
      stored_extras.clear();
      stored_extras.putAll(extras);
    }
    container.pushView(layout, is_pushed, animated);
  }

  public void navigateTo(int from, int to) {
    container.swapViews(from, to);
  }

  /**
   * Unlike openScreen, this merges into the shared bundle without clearing it, overwriting only
   * keys that clash.
   */
  public void storeSharedData(Bundle extras) {
    SleepApp.getSharedBundle().putAll(extras);
  }

  public Bundle getSharedData() {
    return SleepApp.getSharedBundle();
  }

  @Override
  public void onBackPressed() {
    // Give YFContainer a chance to handle pop event.
    boolean did_pop = container.popView();
    // The activity finishes only when the container reports that it did not pop.
    if (!did_pop) {
      finish();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // The container sees every result first, including the one that opens the premium screen.
    container.dispatchActivityResult(requestCode, resultCode, data);

    // Open premium view
    if (requestCode == 0
        && resultCode == 666) {
      // Opened with null extras, so the shared bundle is kept as it is.
      openScreen(R.layout.activity_premium, null, false, false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
