/*
 * Shows the finished night's building, read from the activity's intent extras, with a success or
 * failure title, a bar of how much of the sleep goal the night covered, and a reroll button for
 * successful buildings. The building is read again on every attach, and the bar is rebuilt each
 * time. Reroll chains two dialogs: RerollDialog hands back an alternative type, that opens
 * RerollConfirmDialog, and only the type confirmed there replaces the image.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;

/**
 * The night's result: the building ("curBuilding" in the shared bundle), how long the night ran
 * against its goal, and for a kept building a paid reroll of its type. Done (or back) returns to
 * the main screen.
 */
public class ResultView extends YFView {
    /** The coins the server charges for a reroll. */
    private static final int REROLL_COST = 10;

    private SimpleDraweeView buildingImage;
    private TextView titleText;
    private FrameLayout progressRoot;
    private TextView rerollButton;
    /**
     * Set on each attach; openReroll and the dialogs it opens work on this object.
     */
    private Building building;

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once after inflation; onAttachedToWindow writes into them, so it
        // depends on inflation having finished.
        buildingImage = (SimpleDraweeView) findViewById(R.id.result_buildingimage);
        titleText = (TextView) findViewById(R.id.result_title);
        progressRoot = (FrameLayout) findViewById(R.id.result_progressroot);
        rerollButton = (TextView) findViewById(R.id.result_rerollbutton);
        findViewById(R.id.result_donebutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((YFActivity) getYFContext()).onBackPressed();
            }
        });
        rerollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openReroll();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The next lines use the result without a null check, so the extras must carry a building
        // under this key.
        building = ((YFActivity) getYFContext()).getIntentExtras().getParcelable("curBuilding");
        titleText.setText(building.isSuccess() ? R.string.done : R.string.fail);
        // GONE rather than INVISIBLE, so a failed night leaves no empty space where the button
        // would be.
        rerollButton.setVisibility(building.isSuccess() ? VISIBLE : GONE);
        showBuilding(BuildingTypes.getBuildingType(building.getBuildingTypeId()));

        // The bar is the night's length against its goal; the line marks the wake goal.
        float ratio = 0;
        if (building.getStartTime() != null && building.getEndTime() != null) {
            // Worked example: start 23:00 and wake goal 07:00 give a goal of 8 h; an end at 05:00
            // gives 6 h slept and a ratio of 0.75. A night past the goal is clamped to 1, a goal
            // of zero or less gives a full bar, and a missing start or end leaves 0.
            long goal = building.getWakeGoal().getTime() - building.getStartTime().getTime();
            long slept = building.getEndTime().getTime() - building.getStartTime().getTime();
            ratio = goal > 0 ? Math.max(0f, Math.min(1f, (float) slept / goal)) : 1f;
        }
        // Cleared first so that a second attach replaces the bars instead of stacking new ones on
        // the old.
        progressRoot.removeAllViews();
        progressRoot.addView(new ProgressView(getContext(), ratio));
        progressRoot.addView(new ThresholdView(getContext(), 1f));
    }

    private void showBuilding(BuildingType type) {
        // An unknown type id yields null, and then the previous image stays.
        if (type != null) {
            buildingImage.setImageURI(type.getImageUri(getContext()));
        }
    }

    private void openReroll() {
        // Captured before the dialogs open, so the confirm dialog can set the old type against the
        // new one.
        final BuildingType original = BuildingTypes.getBuildingType(building.getBuildingTypeId());
        FragmentActivity activity = (FragmentActivity) getYFContext();
        new RerollDialog(activity, REROLL_COST, building, false, false, new Consumer<BuildingType>() {
            @Override
            public void accept(BuildingType alternative) {
                FragmentActivity activity = (FragmentActivity) getYFContext();
                new RerollConfirmDialog(activity, building, original, alternative, new Consumer<BuildingType>() {
                    @Override
                    public void accept(BuildingType chosen) {
                        // Only the image changes; the title and the bar keep what was set on
                        // attach.
                        showBuilding(chosen);
                    }
                }).show(activity.getSupportFragmentManager(), "rerollconfirm");
            }
        }).show(activity.getSupportFragmentManager(), "reroll");
    }
}
