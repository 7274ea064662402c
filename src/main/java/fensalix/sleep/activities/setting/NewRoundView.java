/*
 * Lets the user pick a default bedtime, wake time and set of days to avoid. It shows the sleep
 * duration between the two times and, after a range check and a confirmation dialog, saves all
 * three through the SU data manager. onFinishInflate looks up and styles the views once.
 * onAttachedToWindow then loads the stored times, fills the labels and subscribes click handlers,
 * so it relies on those lookups already being done. The bedTime, wakeTime and holidayFlag fields
 * are the shared working state, and nothing is written back until the save is confirmed.
 */
package fensalix.sleep.activities.setting;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import fensalix.sleep.R;
import fensalix.sleep.activities.common.AlertDialogBuilder;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.analytics.AnalyticsEvent;
import fensalix.sleep.tools.analytics.AnalyticsTracker;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

public class NewRoundView extends YFView {
    private TextView durationView;
    private View bedtimeRoot, wakeTimeRoot, avoidRoot;
    private YFTTView bedtimeView;
    private YFTTView wakeTimeView;
    private TextView saveButton;
    private TextView backButton;
    private TextView avoidDayView;

    /**
     * Bit mask of days to avoid: a set bit i means Calendar day-of-week i + 1, so bit 0 is Sunday
     * and bit 6 is Saturday; for example 65 (bits 0 and 6) selects Sunday and Saturday.
     */
    private int holidayFlag;
    /**
     * Working copies of the chosen times; only their hour and minute fields are ever read, and
     * they are stored only when the save dialog is confirmed.
     */
    private Calendar bedTime;
    private Calendar wakeTime;

    private SUDataManager suDataManager;

    {
        // Runs once per instance, after the superclass constructor and before this class's
        // constructor body, so every handler below uses the same data manager.
        suDataManager = CoreDataManager.getSuDataManager();
    }


    public NewRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView titleText = (TextView) findViewById(R.id.newround_title);
        bedtimeRoot = findViewById(R.id.newround_bedtimeroot);
        TextView btText = (TextView) findViewById(R.id.newround_btlabel);
        bedtimeView = (YFTTView) findViewById(R.id.newround_bedtime);
        wakeTimeRoot = findViewById(R.id.newround_waketimeroot);
        TextView wtText = (TextView) findViewById(R.id.newround_wtlabel);
        wakeTimeView = (YFTTView) findViewById(R.id.newround_waketime);
        durationView = (TextView) findViewById(R.id.newround_duration);
        avoidRoot = findViewById(R.id.newround_avoidroot);
        TextView avoidTitle = (TextView) findViewById(R.id.newround_avoidtitle);
        avoidDayView = (TextView) findViewById(R.id.newround_avoidday);
        saveButton = (TextView) findViewById(R.id.newround_savebutton);
        backButton = (TextView) findViewById(R.id.newround_backbutton);

        bedtimeView.setAMPMRatio(0.8f);
        wakeTimeView.setAMPMRatio(0.8f);

        TextStyler.style(getYFContext(), titleText, null, Typeface.NORMAL, 20);
        TextStyler.style(getYFContext(), btText, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), bedtimeView, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), wtText, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), wakeTimeView, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), durationView, null, Typeface.NORMAL, 16);
        // Sizes the duration label in proportion to a 375 by 667 layout; on a 750-pixel-wide
        // screen the width is 750 * 355 / 375 = 710 pixels, and multiplying before dividing keeps
        // integer truncation to a single step.
        durationView.setWidth(ScreenSize.getSize().x * 355/375);
        durationView.setHeight(ScreenSize.getSize().y * 35/667);
        TextStyler.style(getYFContext(), avoidTitle, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), avoidDayView, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), saveButton, null, Typeface.NORMAL, 16);
        TextStyler.style(getYFContext(), backButton, null, Typeface.NORMAL, 16);

        // One shared listener gives pressed-state feedback to the four tappable views; the time
        // views get the feedback while clicks are subscribed on their root containers.
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(touchFeedbackListener);
        bedtimeView.setOnTouchListener(touchFeedbackListener);
        wakeTimeView.setOnTouchListener(touchFeedbackListener);
        saveButton.setOnTouchListener(touchFeedbackListener);
    }

    private Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Holds only the most recently opened picker, which is the one detach checks and dismisses.
     */
    private PickTimeDialog timePickerDialog;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The times are re-read from storage on every attach, so picks left unsaved from an
        // earlier attach are dropped.
        bedTime = suDataManager.getDefaultSleepTime();
        wakeTime = suDataManager.getDefaultWakeTime();
        loadHolidayDays();
        refreshTimes();

        subscriptions.add(RxView.clicks(bedtimeRoot)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The picker opens at the current bedTime; its callback replaces bedTime
                        // and recomputes the labels but saves nothing.
                        timePickerDialog = new PickTimeDialog(getYFContext(),
                                R.string.bedtime_label, bedTime, new Action1<Calendar>() {
                            @Override
                            public void call(Calendar calendar) {
                                bedTime = calendar;
                                refreshTimes();
                            }
                        }::call);
                        timePickerDialog.show();
                    }
                }));
        subscriptions.add(RxView.clicks(wakeTimeRoot)
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // Same flow as the bedtime picker, but it reads and replaces wakeTime.
                    timePickerDialog = new PickTimeDialog(getYFContext(),
                            R.string.waketime_label, wakeTime, new Action1<Calendar>() {
                        @Override
                        public void call(Calendar calendar) {
                            wakeTime = calendar;
                            refreshTimes();
                        }
                    }::call);
                    timePickerDialog.show();
                }
            }));

        subscriptions.add(RxView.clicks(avoidRoot)
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The current mask goes to the avoid-day screen under holiday_flag; when this
                    // view becomes visible again, onVisibilityChanged re-reads the mask from the
                    // activity's shared data.
                    Bundle avoidday = new Bundle();
                    avoidday.putInt("holiday_flag", holidayFlag);
                    ((YFActivity) getYFContext()).openScreen(R.layout.activity_avoidday,
                            avoidday, false, false);
                }
            }));

        subscriptions.add(RxView.clicks(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ((YFActivity) getYFContext()).onBackPressed();
            }
        }));

        subscriptions.add(RxView.clicks(saveButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Both times are reduced to minutes since midnight, so 23:30 becomes 23 * 60 + 30
                // = 1410.
                int sleepHHMM = bedTime.get(Calendar.HOUR_OF_DAY) * 60 + bedTime.get
                        (Calendar.MINUTE);
                int wakeHHMM = wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get
                        (Calendar.MINUTE);

                int differenceHM = wakeHHMM - sleepHHMM;
                // A wake time earlier in the day than the bedtime means sleep crosses midnight, so
                // a day is added: 07:00 after 23:30 gives 420 - 1410 = -990, plus 1440 = 450
                // minutes.
                if (differenceHM < 0) {
                    differenceHM += 24 * 60;
                }

                // Only durations from 4 to 10 hours inclusive (240 to 600 minutes) reach the
                // confirmation dialog; 450 passes, while 180 or 660 show the invalid note instead.
                if (differenceHM <= 600 && differenceHM >= 240) {
                    AnalyticsUtils.logEvent(AnalyticsUtils.Event.selectButton);

                    new AlertDialogBuilder(getYFContext(),
                            R.string.preset_override_confirmation_title,
                            R.string.preset_override_confirmation_message,
                            R.string.confirm, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The three values are stored only here, after the user confirms, and
                            // then the screen closes; cancelling leaves the stored values
                            // untouched.
                            suDataManager.setDefaultBedTime(bedTime);
                            suDataManager.setDefaultWakeTime(wakeTime);
                            suDataManager.setHolidayFlag(holidayFlag);
                            ((YFActivity) getYFContext()).onBackPressed();

                            AnalyticsTracker.track(AnalyticsEvent.presetConfirmed);
                        }
                    }, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // do nothing
                        }
                    }).show();
                } else {
                    // A rejected duration changes nothing stored; only the note is shown.
                    new AlertDialogBuilder(getYFContext(), -1,
                            R.string.preset_3_invalid_note).show();
                }
            }
        }));
    }

    /**
     * Reads holidayFlag from the activity's shared bundle, using 0 when the key is absent. It
     * writes the selected weekdays into avoidDayView, space-separated in Sunday-to-Saturday order,
     * or the none string when no bit is set.
     */
    private void loadHolidayDays() {
        YFActivity activity = (YFActivity) getYFContext();
        Bundle saved = activity.getSharedData();

        holidayFlag = saved.getInt("holiday_flag", 0);
        Calendar calendar = Calendar.getInstance();
        String holidays = "";
        // Only the low seven bits are examined. A single Calendar is reused, and only its day of
        // week changes before each format call.
        for (int i = 0; i < 7; i++) {
            if (((holidayFlag >> i) & 1) == 1) {
                calendar.set(Calendar.DAY_OF_WEEK, i + 1);
                if (holidays.equals("")) {
                    holidays += DateFormatUtils.format(calendar);
                } else {
                    holidays += " " + DateFormatUtils.format(calendar);
                }
            }
        }
        if (holidays.equals("")) {
            holidays = getYFContext().getString(R.string.none);
        }
        avoidDayView.setText(holidays);
    }

    /**
     * Recomputes the duration with the same midnight wrap as the save handler, then redraws both
     * time labels and the duration line.
     */
    private void refreshTimes() {
        int sleepHHMM = bedTime.get(Calendar.HOUR_OF_DAY) * 60 + bedTime.get(Calendar.MINUTE);
        int wakeHHMM = wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get(Calendar.MINUTE);

        int differenceHM = wakeHHMM - sleepHHMM;
        if (differenceHM < 0) {
            differenceHM += 24 * 60;
        }

        bedtimeView.setTimeText(bedTime);
        wakeTimeView.setTimeText(wakeTime);
        // A detached YFTTView serves only to format the duration: 450 minutes becomes
        // setDuration(7, 30), and its text is then wrapped as "(label : text)".
        YFTTView testLabel = new YFTTView(getYFContext());
        testLabel.setDuration(differenceHM / 60, differenceHM % 60);
        String bedLabel = getYFContext().getString(R.string.bedtime_label);
        String durationLabel = getYFContext().getString(R.string.total_sleeping_time_label);

        String durationString = String.format(Locale.getDefault(), "(%s : %s)", durationLabel,
                testLabel.getText().toString());
        durationView.setText(durationString);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Re-reading the mask here picks up a change made while this view was hidden, such as on
        // the avoid-day screen.
        loadHolidayDays();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every entry added in onAttachedToWindow is unsubscribed when the view leaves the window.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // The picker is dismissed only if it is still on screen, so no dialog opened from this
        // view stays showing after detach.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
    }
}
