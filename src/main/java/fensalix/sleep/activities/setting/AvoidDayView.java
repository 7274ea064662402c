/*
 * Shows a seven-row checklist of weekdays on which the user can skip the alarm, allowing no more
 * than two. The selection is an int bitmask read from the activity's shared data under
 * "holiday_flag" when the view attaches. Tapping a row toggles its bit, and the adapter renders
 * each row from that same mask. On back-button clicks and on detach, the mask is passed back as a
 * result Bundle. A hardware back press with more than two days set shows an alert instead of
 * leaving.
 */
package fensalix.sleep.activities.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class AvoidDayView extends YFView implements ThemeAware {
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    private DayAdapter adapter = new DayAdapter();

    private LayoutInflater inflater;

    private TextView titleView;
    private ImageView backButton;
    private TextView descriptionView;

    /**
     * Bit i is the row at position i, which is DAY_OF_WEEK i + 1; since Calendar.SUNDAY is 1, bit
     * 0 is Sunday and bit 6 is Saturday.
     */
    private int selectedDays;
    /**
     * Set only when the context is a YFActivity; onDetachedFromWindow falls back to casting the
     * context when it is null.
     */
    private YFActivity activity = null;

    private Set<Subscription> subscriptions = new HashSet<>();

    public AvoidDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for DayAdapter, which inflates one row layout per view holder.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.avoidday_title);
        backButton = findViewById(R.id.avoidday_backbutton);
        descriptionView = findViewById(R.id.avoidday_description);
        RecyclerView list = findViewById(R.id.avoidday_list);
        TextStyler.applyStyle(getYFContext(), titleView, null, 0, 20);
        TextStyler.applyStyle(getYFContext(), descriptionView, null, 0, 18);

        list.setLayoutManager(new LinearLayoutManager(getYFContext()));
        list.setAdapter(adapter);
        String description = getYFContext().getString(R.string.skip_days_description);
        getYFContext().getString(R.string.select_skip_days_instruction);
        descriptionView.setText(description);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getYFContext() instanceof YFActivity) {
            activity = (YFActivity) getYFContext();
        }
        // Loads the saved mask before the list is bound again; a missing key gives 0, meaning no
        // days are skipped.
        selectedDays = activity.getSharedData().getInt("holiday_flag", 0);

        // throttleFirst passes the first click and drops others within 100 ms, so a double tap
        // does not pop the screen twice.
        subscriptions.add(RxView.clicks(backButton).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Two or fewer set bits are accepted and returned as the result; otherwise the
                // alert is shown and the screen stays open.
                if (Integer.bitCount(selectedDays) <= 2) {
                    Bundle actResult = new Bundle();
                    actResult.putInt("holiday_flag", selectedDays);
                    ((YFActivity)getYFContext()).setResultBundle(actResult);
                    ((YFActivity)getYFContext()).onBackPressed();
                } else {
                    new fensalix.sleep.activities.common.AlertDialogBuilder(getYFContext(), -1, R.string.skip_days_too_many_title).show();
                }
            }
        }));
        ThemeManager.register(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Takes the hardware back key while more than two days are set, returning true so the
        // event is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && Integer.bitCount(selectedDays) > 2) {
            new fensalix.sleep.activities.common.AlertDialogBuilder(getYFContext(), -1, R.string.skip_days_too_many_title).show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.wtf(AvoidDayView.class.getSimpleName(), "detached");
        // Returns the mask as the result again on detach, covering exits that did not go through
        // the back button, with the same limit of two days.
        if (Integer.bitCount(selectedDays) <= 2) {
            Bundle actResult = new Bundle();
            actResult.putInt("holiday_flag", selectedDays);
            if (null != activity) {
                activity.setResultBundle(actResult);
            } else {
                ((YFActivity) getYFContext()).setResultBundle(actResult);
            }
        }

        // Ends the back-button subscription and the theme registration made in onAttachedToWindow.
        for (Subscription s: subscriptions) s.unsubscribe();
        ThemeManager.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Recolors the title and the description when ThemeManager reports new colors.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            titleView.setTextColor(themeColors.getTextColor());
            descriptionView.setTextColor(themeColors.getTextColor());
        }
    };
    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    /**
     * All seven rows share one click listener; each row's tag tells that listener which bit to
     * toggle.
     */
    private class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {
        private DayClickListener clickListener = new DayClickListener();
        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDayViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            bindDayViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // One row per weekday, matching the seven bits of the mask.
            return 7;
        }

        public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_avoidday, parent, false);
            view.setOnClickListener(clickListener);
            // Row height scales with screen height; for example, a 1334-pixel screen gives 1334 *
            // 50 / 667 = 100 pixels.
            view.getLayoutParams().height = ScreenSize.getSize().y * 50 / 667;
            return new DayViewHolder(view);
        }

        public void bindDayViewHolder(DayViewHolder holder, int position) {
            // The position stored here is the index DayClickListener reads back from the tag.
            holder.itemView.setTag(position);
            Calendar calendar = Calendar.getInstance();
            // Only the weekday is changed on today's date, so formatDay receives the day name for
            // this row.
            calendar.set(Calendar.DAY_OF_WEEK, position + 1);
            holder.checkedText.setText(DateFormatUtils.formatDay(calendar));
            // Shifts the row's bit into place; for example, a mask of 0b0100010 at position 1
            // gives 1, so Monday is checked. The last row's divider gets weight 375, the others
            // 355.
            int weekFlagOfTheDay = (selectedDays >> position) & 1;

            Log.wtf(AvoidDayView.class.getSimpleName(), "hf, pos, wf : " + selectedDays + ", " + position + ", " + weekFlagOfTheDay);
            holder.checkedText.setChecked((weekFlagOfTheDay == 1));
            ((LinearLayout.LayoutParams) holder.divider.getLayoutParams()).weight = (position >= 6) ? 375 : 355;
        }
    }

    /**
     * Holds the checkbox text and divider for one row, styled and colored with the current theme
     * when the holder is created.
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CheckedTextView checkedText;
        View divider;
        DayViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkedText = itemView.findViewById(R.id.cell_avoidday_text);
            divider = itemView.findViewById(R.id.cell_avoidday_divider);
            TextStyler.applyStyle(getYFContext(), checkedText, null, 0, 18);
            checkedText.setTextColor(ThemeManager.getCurrentColors().getTextColor());
        }

    }

    private class DayClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is an Integer set in bindDayViewHolder, so unboxing gives the row index from
            // 0 to 6.
            int index = (int) v.getTag();
            int weekFlagOfTheDay = (selectedDays >> index) & 1;

            if (weekFlagOfTheDay == 0) {
                // A new day is added only while fewer than two are set. For example, with
                // 0b0000011 (Sunday and Monday) a tap on index 3 shows the alert and leaves the
                // mask as it is.
                if (Integer.bitCount(selectedDays) < 2) {
                    selectedDays = selectedDays | (1 << index);
                    adapter.notifyItemChanged(index);
                } else {
                    new fensalix.sleep.activities.common.AlertDialogBuilder(
                            getYFContext(),
                            -1,
                            R.string.skip_days_too_many_title
                    ).show();
                }
            } else {
                // Clears the bit, so a checked day can always be removed; for example, 0b0000011
                // at index 0 becomes 0b0000010.
                selectedDays = selectedDays & ~(1 << index);
                adapter.notifyItemChanged(index);
            }
        }
    }
}
