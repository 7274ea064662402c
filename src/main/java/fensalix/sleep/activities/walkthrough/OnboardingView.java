/*
 * Runs a four-step setup flow inside one custom view. The steps are picking a bedtime, picking a
 * wake time, choosing up to two weekdays to skip, and reviewing the resulting sleep duration
 * before saving. A BehaviorValue holds the current step index: stepChangeListener redraws the
 * shared layout for each value, and nextClickListener checks the current step and then calls
 * saveStepAndAdvance, which stores that step's data and raises the index. Bed and wake times stay
 * in fields until the summary step writes both to SUDataManager, while the skip-day bit mask is
 * written as soon as its step is passed. Subscriptions and theme registration are taken in
 * onAttachedToWindow and released in onDetachedFromWindow, and a step past 3 switches the host
 * activity to the main layout.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.AlertDialogBuilder;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.BehaviorValue;
import fensalix.sleep.tools.NumberPickerView;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.analytics.AnalyticsEvent;
import fensalix.sleep.tools.analytics.AnalyticsTracker;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class OnboardingView extends YFView implements ThemeAware {
    /**
     * Current step index: 0 to 3 are the visible pages, and any higher value makes
     * stepChangeListener leave for the main layout; saveStepAndAdvance raises it and the left
     * button lowers it.
     */
    private BehaviorValue<Integer> stepState;
    private SFDataManager sfManager;
    private SUDataManager suManager;

    /**
     * Only one root is visible at a time: step 2 shows holidayRoot, every other step shows
     * normalRoot.
     */
    private View normalRoot;

    private View holidayRoot;
    private TextView holidayTopText;
    private TextView holidayBottomText;


    // Normal state
    private TextView topText;
    private TextView bottomText;

    /**
     * durationView appears only on the summary step, where pickerRoot is hidden in its place.
     */
    private DurationTimeView durationView;
    private LinearLayout pickerRoot;
    /**
     * hourPicker index 0..11 shows "1".."12", minutePicker 0..59, and apmPicker 0 or 1, matching
     * the values of Calendar.AM_PM.
     */
    private NumberPickerView hourPicker, minutePicker, apmPicker;

    /**
     * button belongs to the single-button row, leftButton and rightButton to the two-button row;
     * each step makes one row visible.
     */
    private View button;
    private View leftButton;
    private View rightButton;

    private TextView buttonText;
    private TextView leftText;
    private TextView rightText;

    private LinearLayout oneButtonRow;
    private LinearLayout twoButtonRow;

    /// DATA FIELDS
    private List<String> hourLabels;
    private List<String> minuteLabels;

    private LayoutInflater inflater;
    /**
     * Collects every subscription taken in onAttachedToWindow so onDetachedFromWindow can
     * unsubscribe them.
     */
    private Set<rx.Subscription> subscriptions;

    /**
     * Indexed by the Calendar.AM_PM value (AM 0, PM 1) and filled in onFinishInflate with the
     * locale's short names.
     */
    private String[] dayNames = new String[2];

    /**
     * Times picked on steps 0 and 1; they live only in memory until step 3 writes both to
     * SUDataManager.
     */
    private Calendar bedTime;
    private Calendar wakeTime;

    /**
     * Bit n set means the weekday in adapter row n (row 0 is Sunday) is skipped; loaded from
     * SUDataManager on attach, and row taps add a bit only while fewer than two are set.
     */
    private int skipDaysMask;
    private DayAdapter dayAdapter;

    //// validity checks
    private boolean validSleepWindow = true;

    /**
     * Called through ThemeManager with the new colors; the primary color is handed to the host
     * activity, so the context must be a YFActivity for the cast to succeed.
     */
    private rx.functions.Action1<ThemeColors> themeListener = new rx.functions.Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors tc) {
            ((YFActivity) getYFContext()).applyPrimaryColor(tc.getPrimaryColor());
            topText.setTextColor(tc.getTextColor());
            bottomText.setTextColor(tc.getTextColor());
            holidayTopText.setTextColor(tc.getTextColor());
            holidayBottomText.setTextColor(tc.getTextColor());
            hourPicker.setNormalTextColor(tc.getSecondaryTextColor());
            hourPicker.setSelectedTextColor(tc.getTextColor());
            minutePicker.setNormalTextColor(tc.getSecondaryTextColor());
            minutePicker.setSelectedTextColor(tc.getTextColor());
            buttonText.setTextColor(tc.getTextColor());
            leftText.setTextColor(tc.getTextColor());
            rightText.setTextColor(tc.getTextColor());
        }
    };

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flow starts at step 0, the bedtime page.
        stepState = BehaviorValue.create(0, true);
        sfManager = CoreDataManager.getSfDataManager();
        suManager = CoreDataManager.getSuDataManager();

        // Built before inflation so onFinishInflate can attach it to the day list.
        dayAdapter = new DayAdapter();

        subscriptions = new HashSet<>();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /// views for normal-stlyed
        normalRoot = findViewById(R.id.presetting_normalroot);

        /// views for av-day page -styled
        holidayRoot = findViewById(R.id.presetting_holidayroot);
        holidayTopText = (TextView) findViewById(R.id.presetting_holiday_toptext);
        topText = (TextView) findViewById(R.id.presetting_toptext);

        holidayBottomText = (TextView) findViewById(R.id.presetting_holiday_bottomtext);
        bottomText = (TextView) findViewById(R.id.presetting_bottomtext);

        durationView = (DurationTimeView) findViewById(R.id.presetting_durationtimeview);
        pickerRoot = (LinearLayout) findViewById(R.id.presetting_pickrootview);
        hourPicker = (NumberPickerView) findViewById(R.id.presetting_pickhr);
        minutePicker = (NumberPickerView) findViewById(R.id.presetting_pickmin);
        apmPicker = (NumberPickerView) findViewById(R.id.presetting_apmpicker);
        RecyclerView holidayList = (RecyclerView) findViewById(R.id.presetting_holiday_list);

        /// BUTTONS
        oneButtonRow = (LinearLayout) findViewById(R.id.presetting_onebutton);
        twoButtonRow = (LinearLayout) findViewById(R.id.presetting_twobuttons);

        button = findViewById(R.id.presetting_button);
        leftButton = findViewById(R.id.presetting_leftbutton);
        rightButton = findViewById(R.id.presetting_rightbutton);

        buttonText = (TextView) findViewById(R.id.presetting_buttontext);
        leftText = (TextView) findViewById(R.id.presetting_lefttext);
        rightText = (TextView) findViewById(R.id.presetting_righttext);

        //  Initializing

        //  Hide holiday possibly
        holidayRoot.setVisibility(GONE);

        //  Set list
        holidayList.setLayoutManager(new LinearLayoutManager(getYFContext()));
        holidayList.setAdapter(dayAdapter);

        /// Styles
        TextStyler.applyStyle(getYFContext(), topText, null, 0, 20);
        TextStyler.applyStyle(getYFContext(), bottomText, null, 0, 14);
        TextStyler.applyStyle(getYFContext(), holidayTopText, null, 0, 20);
        TextStyler.applyStyle(getYFContext(), holidayBottomText, null, 0, 14);
        TextStyler.applyStyle(getYFContext(), buttonText, null, 0, 24);
        TextStyler.applyStyle(getYFContext(), leftText, null, 0, 24);
        TextStyler.applyStyle(getYFContext(), rightText, null, 0, 24);

        ///  init number pickers
        hourLabels = new ArrayList<>();
        minuteLabels = new ArrayList<>();

        // Map keys are the localized short AM/PM names and values are Calendar.AM (0) and
        // Calendar.PM (1), so each name lands in the slot that the matching apmPicker value
        // selects.
        Map<String, Integer> dayData = Calendar.getInstance().getDisplayNames(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault());
        for (Map.Entry<String, Integer> e : dayData.entrySet()) {
            dayNames[e.getValue()] = e.getKey();
        }

        // Hour labels begin at 1, so a picker index is the hour minus one; 12 sits at index 11.
        for (int i = 1; i <= 12; i++) {
            hourLabels.add(String.valueOf(i));
        }

        for (int i = 0; i < 60; i++) {
            // Two-digit labels, e.g. 5 becomes "05"; parseInt later turns them back into numbers.
            minuteLabels.add(String.format(Locale.getDefault(), "%02d", i));
        }

        // Each picker's range is 0 to the label count minus one, so every value has a label.
        apmPicker.setDisplayedValues(dayNames);
        apmPicker.setMinValue(0);
        apmPicker.setMaxValue(1);
        apmPicker.setValue(0);

        hourPicker.setDisplayedValues(hourLabels.toArray(new String[0]));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(11);
        hourPicker.setValue(0);

        minutePicker.setDisplayedValues(minuteLabels.toArray(new String[0]));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(0);

        //* init touch listeners for buttons *//
        TouchFeedbackListener listener = new TouchFeedbackListener();
        rightButton.setOnTouchListener(listener);
        button.setOnTouchListener(listener);
        leftButton.setOnTouchListener(listener);
    }

    /**
     * When attached
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reloaded on every attach so the day rows show the saved skip days.
        skipDaysMask = suManager.getHolidayFlag();

        /// STATE ///
        subscriptions.add(stepState.subscribe(stepChangeListener()));

        /// buttons
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(rightButton).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(nextClickListener()));
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(button).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(nextClickListener()));
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(leftButton).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Going back saves nothing; the fields keep whatever the page being left had
                // stored earlier.
                stepState.setValue(stepState.getValue() - 1);
            }
        }));

        /// Theme
        ThemeManager.register(this);
    }

    /**
     * Decides whether the current step may be saved. Step 0 may first ask about the bedtime
     * reminder, step 1 advances directly, step 2 refuses a mask with more than two bits, and step
     * 3 asks for confirmation only when the sleep window is valid, otherwise showing a note and
     * staying put.
     */
    private rx.functions.Action1<Void> nextClickListener() {
        return new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (stepState.getValue() == 0) {
                    // The reminder question is shown only while this flag is set; both callbacks
                    // store the answer, clear the flag and advance, so the step moves on whichever
                    // one runs.
                    if (sfManager.showBedtimeDialog()) {
                        new AlertDialogBuilder(getYFContext(), -1, R.string.bedtime_reminder_confirm_text, R.string.confirm, new rx.functions.Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                AnalyticsTracker.logEvent(AnalyticsEvent.BEDTIME_REMINDER.withValue(true));
                                sfManager.setNeedBedtimeReminder(true);
                                sfManager.setShowBedtimeDialog(false);
                                saveStepAndAdvance();
                            }
                        }, new rx.functions.Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                AnalyticsTracker.logEvent(AnalyticsEvent.BEDTIME_REMINDER.withValue(false));
                                sfManager.setNeedBedtimeReminder(false);
                                sfManager.setShowBedtimeDialog(false);
                                saveStepAndAdvance();
                            }
                        }).show();
                    } else {
                        saveStepAndAdvance();
                    }
                } else if (stepState.getValue() == 1) {
                    saveStepAndAdvance();
                } else if (stepState.getValue() == 2) {
                    // Row taps cap the mask at two bits, and this check also rejects a loaded mask
                    // with more, e.g. 0b1011, which has three bits.
                    if (Integer.bitCount(skipDaysMask) <= 2) {
                        saveStepAndAdvance();
                    } else {
                        new AlertDialogBuilder(getYFContext(), -1, R.string.skip_days_too_many_title).show();
                    }
                } else if (stepState.getValue() == 3) {
                    if (validSleepWindow) {
                        // The second callback is empty, so dismissing without confirming keeps the
                        // user on the summary page.
                        new AlertDialogBuilder(getYFContext(), R.string.preset_confirmation_title, R.string.preset_confirmation_message, R.string.confirm, new rx.functions.Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                saveStepAndAdvance();
                            }
                        }, new rx.functions.Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {

                            }
                        }).show();
                    } else {
                        new AlertDialogBuilder(getYFContext(), -1, R.string.preset_3_invalid_note).show();

                    }
                }
            }
        };
    }

    /**
     * Captures or persists the current step's data, then raises the step by one in every case; the
     * new value makes stepChangeListener draw the next page.
     */
    private void saveStepAndAdvance() {
        // process and save data.
        if (stepState.getValue() == 0) {
            // Index to label to number: index 11 gives "12", index 6 gives 7.
            int hour = Integer.parseInt(hourLabels.get(hourPicker.getValue()));
            int minute = Integer.parseInt(minuteLabels.get(minutePicker.getValue()));

            Calendar tempTime = Calendar.getInstance();
            // Calendar.HOUR takes 0..11, so label 12 becomes 0; with AM_PM 1 that is noon, with 0
            // midnight. Date and seconds keep the values of the moment this runs.
            tempTime.set(Calendar.HOUR, hour >= 12 ? 0 : hour);
            tempTime.set(Calendar.MINUTE, minute);
            tempTime.set(Calendar.AM_PM, apmPicker.getValue());
            bedTime = tempTime;
        } else if (stepState.getValue() == 1) {
            int hour = Integer.parseInt(hourLabels.get(hourPicker.getValue()));
            int minute = Integer.parseInt(minuteLabels.get(minutePicker.getValue()));

            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR, hour >= 12 ? 0 : hour);
            alarmTime.set(Calendar.MINUTE, minute);
            alarmTime.set(Calendar.AM_PM, apmPicker.getValue());
            wakeTime = alarmTime;
        } else if (stepState.getValue() == 2) {
            // Skip days are saved as soon as their step is passed, unlike the two times.
            suManager.setHolidayFlag(skipDaysMask);
        } else if (stepState.getValue() == 3) {
            // Both times are written here together, and only at step 3.
            SUDataManager manager = CoreDataManager.getSuDataManager();
            manager.setDefaultBedTime(bedTime);
            manager.setDefaultWakeTime(wakeTime);
        }

        // regardless, advance
        stepState.setValue(stepState.getValue() + 1);
    }

    /**
     * Redraws the shared layout for the new step: steps 0 and 1 reuse the same pickers and seed
     * them from the stored defaults, step 2 swaps in the day list, and step 3 computes the
     * duration from the bedTime and wakeTime fields.
     */
    private rx.functions.Action1<Integer> stepChangeListener() {
        return new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer step) {
                SUDataManager manager = CoreDataManager.getSuDataManager();

                //render views with constraints according to the step
                switch (step) {
                    case 0: {
                        //goto step 1
                        normalRoot.setVisibility(VISIBLE);
                        holidayRoot.setVisibility(GONE);

                        Calendar time = manager.getDefaultSleepTime();
                        topText.setText(R.string.preset_1_title);
                        pickerRoot.setVisibility(VISIBLE);

                        //Handle pickers
                        int hurValue = time.get(Calendar.HOUR) - 1;
                        hourPicker.setValue(hurValue < 0 ? hurValue + 12 : hurValue);
                        minutePicker.setValue(time.get(Calendar.MINUTE));
                        apmPicker.setValue(time.get(Calendar.AM_PM));

                        bottomText.setText(R.string.preset_1_note);
                        bottomText.setVisibility(VISIBLE);
                        durationView.setVisibility(GONE);
                        oneButtonRow.setVisibility(VISIBLE);

                        buttonText.setText(R.string.next_btn_text);
                        // INVISIBLE rather than GONE keeps the row's space in the layout while
                        // hiding it.
                        twoButtonRow.setVisibility(INVISIBLE);
                        break;
                    }
                    case 1: {
                        //goto step 2
                        normalRoot.setVisibility(VISIBLE);
                        holidayRoot.setVisibility(GONE);

                        Calendar time = manager.getDefaultWakeTime();
                        topText.setText(R.string.preset_2_title);
                        pickerRoot.setVisibility(VISIBLE);

                        //Handle pickers
                        int hurValue = time.get(Calendar.HOUR) - 1;
                        hourPicker.setValue(hurValue < 0 ? hurValue + 12 : hurValue);
                        minutePicker.setValue(time.get(Calendar.MINUTE));
                        apmPicker.setValue(time.get(Calendar.AM_PM));

                        bottomText.setText(R.string.preset_2_note);
                        bottomText.setVisibility(VISIBLE);
                        durationView.setVisibility(GONE);
                        oneButtonRow.setVisibility(INVISIBLE);

                        twoButtonRow.setVisibility(VISIBLE);
                        leftText.setText(R.string.back_btn_text);
                        rightText.setText(R.string.next_btn_text);
                        break;
                    }
                    case 2: {
                        //goto avday
                        normalRoot.setVisibility(GONE);
                        holidayRoot.setVisibility(VISIBLE);
                        break;
                    }
                    case 3: {
                        // goto summary
                        normalRoot.setVisibility(VISIBLE);
                        holidayRoot.setVisibility(GONE);

                        Calendar rawBedTime = bedTime;
                        Calendar rawWakeTime = wakeTime;

                        // Minutes since midnight. Example: bed 23:30 is 1410, wake 7:00 is 420;
                        // 420 - 1410 = -990, plus 1440 gives 450, shown as 7 h 30 min.
                        int bedTime = (rawBedTime.get(Calendar.HOUR_OF_DAY) * 60)
                                + (rawBedTime.get(Calendar.MINUTE));

                        int wakeTime = (rawWakeTime.get(Calendar.HOUR_OF_DAY) * 60)
                                + (rawWakeTime.get(Calendar.MINUTE));

                        int durationTime = wakeTime - bedTime;
                        // A negative difference means waking on the next day; equal times give 0,
                        // which later fails the range check.
                        if (durationTime < 0) {
                            durationTime = durationTime + (24 * 60);
                        }

                        int hours = durationTime / 60;
                        int minutes = durationTime % 60;
                        topText.setText(R.string.preset_3_title);

                        String hrLabel = getYFContext().getString(R.string.hr_label);
                        String minLabel = getYFContext().getString(R.string.min_label);

                        int l1 = 2;
                        int hhMmLabelLength = hrLabel.length();

                        String finalString = String.format(Locale.getDefault(), "%02d %s %02d %s", hours, hrLabel, minutes, minLabel);
                        SpannableString ss = new SpannableString(finalString);
                        ss.setSpan(new RelativeSizeSpan(0.5f), l1, l1 + hhMmLabelLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new RelativeSizeSpan(0.5f), l1 + hhMmLabelLength + 4, l1 + hhMmLabelLength + 4 + minLabel.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        durationView.setTimeRange(rawBedTime, rawWakeTime);
                        durationView.setVisibility(VISIBLE);
                        pickerRoot.setVisibility(INVISIBLE);

                        bottomText.setVisibility(GONE);
                        oneButtonRow.setVisibility(INVISIBLE);
                        twoButtonRow.setVisibility(VISIBLE);

                        leftText.setText(R.string.back_btn_text);
                        rightText.setText(R.string.done);

                        // 4 hr ~ 10 hr
                        if (durationTime <= 600 && durationTime >= 240) {
                            validSleepWindow = true;
                        } else {
                            validSleepWindow = false;
                        }

                        break;
                    }
                    default:
                        //done
                        ((YFActivity) getYFContext()).showLayout(R.layout.activity_main, null, true, false);
                        break;
                }
            }
        };
    }

    /**
     * When detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //Unsubscribe unnecessary listener

        for (rx.Subscription m : subscriptions) m.unsubscribe();
        ThemeManager.unregister(this);
    }

    /**
     * Theme
     */
    @Override
    public rx.functions.Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }

    /// Adapters for holidays

    ///  DAYS
    private class DayClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            /// get position from the tag
            int pos = (int) v.getTag();

            // del or add skip days
            if (((skipDaysMask >> pos) & 1) == 0) {
                if (Integer.bitCount(skipDaysMask) < 2) {
                    skipDaysMask = skipDaysMask | (1 << pos);
                    // Only the tapped row is rebound so its check mark follows the new mask.
                    dayAdapter.notifyItemChanged(pos);
                } else {
                    new AlertDialogBuilder(getYFContext(), -1, R.string.skip_days_too_many_title).show();
                }
            } else {
                skipDaysMask = skipDaysMask & ~(1 << pos);
                dayAdapter.notifyItemChanged(pos);
            }
        }
    }

    ///DayHolder
    private class DayHolder extends RecyclerView.ViewHolder {

        View rowView;
        CheckedTextView dayLabel;
        View dividerView;

        /**
         * Looks up the row's label and divider once per holder; the style and the current theme's
         * text color are applied only here, at creation.
         */
        DayHolder(View itemView) {
            super(itemView);

            this.rowView = itemView;
            this.dayLabel = (CheckedTextView) itemView.findViewById(R.id.cell_avoidday_text);
            this.dividerView = itemView.findViewById(R.id.cell_avoidday_divider);

            TextStyler.applyStyle(getYFContext(), dayLabel, null, 0, 18);
            dayLabel.setTextColor(ThemeManager.getCurrentTheme().getTextColor());

        }
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {

        /**
         * One listener serves every row; the tapped row is identified by its tag.
         */
        private OnClickListener clickListener = new DayClickListener();

        @Override
        public int getItemCount() {
            // One row per day of the week.
            return 7;
        }

        @Override
        public DayHolder onCreateViewHolder(ViewGroup group, int pos) {
            return createCellHolder(group, pos);
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int pos) {
            bindCellHolder(holder, pos);
        }

        /**
         * Rows are inflated with the click listener attached and a height scaled to 50 per 667 of
         * the screen's y size; e.g. a y of 1334 gives 100, and integer division rounds down.
         */
        public DayHolder createCellHolder(ViewGroup group, int pos) {
            /// inflate, set onclick, size
            View v = inflater.inflate(R.layout.listitem_avoidday, group, false);
            v.setOnClickListener(clickListener);

            //Fit size
            v.getLayoutParams().height = ScreenSize.getSize().y * 50 / 667;

            return new DayHolder(v);
        }

        public void bindCellHolder(DayHolder holder, int pos) {
            // DayClickListener reads this tag to know which bit to toggle.
            holder.rowView.setTag(pos);

            Calendar cal = Calendar.getInstance();
            // Calendar.SUNDAY is 1 through SATURDAY 7, so row 0 is Sunday and row 6 Saturday,
            // matching the bit positions in skipDaysMask.
            cal.set(Calendar.DAY_OF_WEEK, pos + 1);

            holder.dayLabel.setText(DateFormatUtils.getDayName(cal));

            // wf is 1 when this row's day is marked as skipped.
            int wf = (skipDaysMask >> pos) & 1;

            Log.wtf("OnboardingView", "hf, pos, wf : " + skipDaysMask + ", " + pos + ", " + wf);

            holder.dayLabel.setChecked(wf == 1);

            //Special layout job
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
            // The last row (position 6) gets divider weight 375, every other row 355.
            params.weight = pos >= 6 ? 375 : 355;
        }
    }
}
