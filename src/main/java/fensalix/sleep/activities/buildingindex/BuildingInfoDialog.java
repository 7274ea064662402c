/*
 * Shows a building in a dialog: a square picture, its time span and a built or failed line. Two
 * cases are told apart by whether a start time is set. A building with a start time is a night's
 * result and is judged by isSuccess; one without is a building-index entry and is judged by
 * isUnlocked. The close callback is attached as a dismiss listener, so it runs however the dialog
 * is closed.
 */
package fensalix.sleep.activities.buildingindex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.models.Building;

/**
 * One night's building: its picture (ruins when the night failed), and when it was built. The
 * callback, when there is one, runs when the dialog closes.
 */
public class BuildingInfoDialog extends Dialog {
    private final Building building;

    public BuildingInfoDialog(Context context, Building building, final Action1<Void> onClose) {
        super(context);
        this.building = building;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // A null callback is allowed; closing then does nothing more.
                if (onClose != null) onClose.call(null);
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.setAspectRatio(1f);
        // An entry of the building index has no night: it shows its type, built or a silhouette.
        boolean night = building.getStartTime() != null;
        // Chooses the test by case: a night counts as built when it succeeded, and an index entry
        // counts as built once it is unlocked.
        boolean built = night ? building.isSuccess() : building.isUnlocked();
        // A failed night shows the destroyed drawable. A locked index entry still shows its own
        // image, and the filter below turns it into a silhouette. Any case whose image path is
        // null also falls back to the destroyed drawable.
        image.setImageURI((built || !night) && building.getImagePath() != null
                ? Uri.parse(building.getImagePath())
                : UriUtil.getUriForResourceId(R.drawable.building_destroyed));
        // SRC_IN with black at alpha Math.round(76.5f) = 77 replaces every colour of the image
        // with translucent black while keeping its shape.
        if (!night && !built) image.setColorFilter(Color.argb(Math.round(255 * 0.3f), 0, 0, 0), PorterDuff.Mode.SRC_IN);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        TextView time = new TextView(context);
        // When there is no end time, only the start is shown, e.g. "1/2/24 10:00 PM". Index
        // entries leave the time line empty.
        if (night) time.setText(format.format(building.getStartTime())
                + (building.getEndTime() != null ? " - " + format.format(building.getEndTime()) : ""));
        root.addView(time);
        TextView result = new TextView(context);
        // A locked index entry gets no result text. A failed night gets the failed text, and
        // anything built gets the built text.
        if (night || built) result.setText(built ? R.string.main_building_built : R.string.main_building_failed);
        root.addView(result);
        setContentView(root);
    }
}
