/*
 * A dialog that lets the user pick an hour and minute on scroll wheels and hands the choice back
 * as a Calendar. The stored format setting chooses between a 24-hour wheel and a 12-hour wheel
 * with an AM/PM wheel. The wheels start at the time given to the constructor. Each settled change
 * runs verifyAlarmTime, which scrolls the wheels back into the default sleep-to-wake window read
 * from the user data manager. On dismiss the wheel indexes are turned back into a Calendar and
 * pushed through a subject to the caller's action, and then the subscription is dropped.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.tools.NumberPickerView;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

public class AlarmPickerDialog extends Dialog {
    private static final String TAG = "AlarmPickerDialog";
    /**
     * Each table maps a wheel index to the label shown at it; the index is what the wheels report
     * and what the time math below uses.
     */
    private final static SparseArray<String> ampmOptions = new SparseArray<>();
    private final static SparseArray<String> hr12Options = new SparseArray<>();
    private final static SparseArray<String> hr24Options = new SparseArray<>();
    private final static SparseArray<String> minOptions = new SparseArray<>();

    private NumberPickerView apmPicker, hrPicker, minPicker;
    private SFDataManager sfdm = CoreDataManager.getSfDataManager();
    private SUDataManager sudm = CoreDataManager.getSuDataManager();
    private Calendar curTime;
    private String titleText;

    /**
     * Holds the caller's subscription so dismiss can drop it after delivering the result.
     */
    private Set<Subscription> subscriptions = new HashSet<>();
    private PublishSubject<Calendar> doneSubject = PublishSubject.create();

    static {
        // AM/PM labels are keyed by their Calendar.AM_PM value, so wheel index 0 is AM and 1 is PM
        // and the index can be passed straight to Calendar.set.
        Calendar cal = Calendar.getInstance();
        Map<String, Integer> ampmMap = cal.getDisplayNames(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault());

        for (Map.Entry<String, Integer> entry : ampmMap.entrySet()) {
            ampmOptions.append(entry.getValue(), entry.getKey());
        }

        // The 12-hour wheel is shifted by one: index 0 shows 1 and index 11 shows 12.
        for (int i = 0; i < 12; i++) {
            hr12Options.append(i, String.valueOf(i+1));
        }

        // The 24-hour and minute wheels use the index as the value, 0 to 23 and 0 to 59.
        for (int i = 0; i < 24; i++) {
            hr24Options.append(i, String.valueOf(i));
        }

        for (int i = 0; i < 60; i++) {
            minOptions.append(i, String.valueOf(i));
        }
    }

    /**
     * title is a string resource id; doneAction is subscribed at once and receives the picked time
     * when the dialog is dismissed.
     */
    public AlarmPickerDialog(Context context, int title, Calendar nowTime, Action1<Calendar> doneAction){
        super(context, R.style.MyDialog);
        this.curTime = nowTime;
        this.titleText = context.getString(title);
        Subscription s = doneSubject.subscribe(doneAction);
        subscriptions.add(s);
    }

    public AlarmPickerDialog(Context context, String title, Calendar nowTime, Action1<Calendar> doneAction){
        super(context, R.style.MyDialog);
        this.curTime = nowTime;
        this.titleText = title;
        Subscription s = doneSubject.subscribe(doneAction);
        subscriptions.add(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_roundtimepicker);

        Window window = getWindow();
        if (window != null){
            window.setWindowAnimations(R.style.dialog_amin_style);
            // A fully transparent window background, so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        setupUIComponents();
    }

    private void setupUIComponents(){
        LinearLayout root = (LinearLayout) findViewById(R.id.roundtimepicker_root);
        TextView title = (TextView) findViewById(R.id.roundtimepicker_title);
        apmPicker = (NumberPickerView) findViewById(R.id.roundtimepicker_apmpickerview);
        hrPicker = (NumberPickerView) findViewById(R.id.roundtimepicker_hourpickerview);
        minPicker = (NumberPickerView) findViewById(R.id.roundtimepicker_minutepickerview);

        // Size is scaled from a 375 by 667 reference: on a 1080 px wide screen the width is 1080 *
        // 300 / 375 = 864.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        lp.width = (int) (YFMath.screenSize().x * 300f / 375f);
        lp.height = (int) (YFMath.screenSize().y * 280f / 667f);
        root.setLayoutParams(lp);

        TextStyle.setFont(getContext(), title, null, Typeface.NORMAL, 17);

        // A null or empty title leaves the layout's own text in place.
        if (titleText != null && !titleText.equals("")) {
            title.setText(titleText);
        }

        // In 24-hour format the AM/PM wheel is hidden and the hour wheel index equals HOUR_OF_DAY.
        if (sfdm.getIsMilitaryFormat()) {
            apmPicker.setVisibility(View.GONE);

            String[] hr24Strs = new String[hr24Options.size()];

            for (int i = 0; i < hr24Strs.length; i++) {
                hr24Strs[i] = hr24Options.get(i);
            }

            int now24Hr = curTime.get(Calendar.HOUR_OF_DAY);

            hrPicker.setFriction(0.045f);
            hrPicker.setDisplayedValues(hr24Strs);
            hrPicker.setMinValue(0);
            hrPicker.setMaxValue(hr24Strs.length - 1);
            hrPicker.setValue(now24Hr);
        } else {
            String[] ampmStrs = new String[ampmOptions.size()];

            for (int i = 0; i < ampmStrs.length; i++) {
                ampmStrs[i] = ampmOptions.get(i);
            }

            apmPicker.setDisplayedValues(ampmStrs);
            apmPicker.setMinValue(0);
            apmPicker.setMaxValue(ampmStrs.length - 1);
            apmPicker.setValue(curTime.get(Calendar.AM_PM));

            String[] hr12Strs = new String[hr12Options.size()];

            for (int i = 0; i < hr12Strs.length; i++) {
                hr12Strs[i] = hr12Options.get(i);
            }

            // Calendar.HOUR gives 0 for twelve o'clock, so 0 maps to index 11 (label 12) and any
            // other hour h maps to index h - 1, e.g. 5 to index 4.
            int now12Hr = curTime.get(Calendar.HOUR);

            if (now12Hr <= 0) {
                now12Hr = 11;
            } else {
                now12Hr -= 1;
            }

            hrPicker.setFriction(0.045f);
            hrPicker.setDisplayedValues(hr12Strs);
            hrPicker.setMinValue(0);
            hrPicker.setMaxValue(hr12Strs.length - 1);
            hrPicker.setValue(now12Hr);
        }

        String[] minStrs = new String[minOptions.size()];

        for (int i = 0; i < minStrs.length; i++) {
            minStrs[i] = minOptions.get(i);
        }

        minPicker.setFriction(0.045f);
        minPicker.setDisplayedValues(minStrs);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(minStrs.length - 1);
        minPicker.setValue(curTime.get(Calendar.MINUTE));

        // Settled changes on any of the three wheels re-check the time against the sleep window.
        apmPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                verifyAlarmTime();
            }
        });

        // While the hour wheel scrolls, crossing between index 10 and 11 (labels 11 and 12) flips
        // the AM/PM wheel, since the half of the day changes at twelve; the flip wraps modulo the
        // number of AM/PM labels.
        hrPicker.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                if (!sfdm.getIsMilitaryFormat() && ((oldVal == 10 && newVal == 11) || (oldVal == 11 && newVal == 10))) {
                    apmPicker.smoothScrollToValue((apmPicker.getValue() + 1) % ampmOptions.size(), false);
                }
            }
        });

        hrPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                verifyAlarmTime();
            }
        });

        minPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                verifyAlarmTime();
            }
        });

        apmPicker.setTextAlign(Paint.Align.RIGHT);
        hrPicker.setTextAlign(Paint.Align.LEFT);
        minPicker.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void show(){
        super.show();
        SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);
    }

    /**
     * Reads the wheels, so it relies on onCreate having assigned them. The result starts from the
     * current moment, and only the hour, AM/PM and minute fields are set; date and seconds stay as
     * they were.
     */
    @Override
    public void dismiss(){
        super.dismiss();

        SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);

        Calendar calendar = Calendar.getInstance();
        int ap = apmPicker.getValue();
        int hr = hrPicker.getValue();
        int min = minPicker.getValue();

        if (sfdm.getIsMilitaryFormat()) {
            calendar.set(Calendar.HOUR_OF_DAY, hr);
        } else {
            // Undoes the one-step shift of the 12-hour wheel: index 11 becomes Calendar.HOUR 0
            // (twelve), and index 4 becomes 5.
            hr = (hr + 1) % 12;
            calendar.set(Calendar.AM_PM, ap);
            calendar.set(Calendar.HOUR, hr);
        }

        calendar.set(Calendar.MINUTE, min);
        // Emit before unsubscribing, since the other order would drop the result; after the loop a
        // later dismiss emits to no one.
        doneSubject.onNext(calendar);

        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
    }

    /**
     * Pulls the wheels back into the default sleep-to-wake window, comparing all times as minutes
     * after midnight.
     */
    private void verifyAlarmTime() {
        Calendar st = sudm.getDefaultSleepTime();
        Calendar wt = sudm.getDefaultWakeTime();

        int fromMin = st.get(Calendar.HOUR_OF_DAY) * 60 + st.get(Calendar.MINUTE);
        int toMin = wt.get(Calendar.HOUR_OF_DAY) * 60 + wt.get(Calendar.MINUTE);

        int ap = apmPicker.getValue();
        int hr = hrPicker.getValue();
        int min = minPicker.getValue();
        int alarmMin;

        if (sfdm.getIsMilitaryFormat()) {
            alarmMin = hr * 60 + min;
        } else {
            // In 12-hour form each half-day is 720 minutes and the wheel index is shifted back by
            // one. PM, index 6 (label 7), minute 30 gives 720 + 420 + 30 = 1170, while index 11 in
            // AM gives 0 plus the minutes, just after midnight.
            alarmMin = ap * 720 + ((hr + 1) % 12) * 60 + min;
        }

        // When the window falls within one day, e.g. sleep 1:00 (60) to wake 7:00 (420), an
        // earlier alarm snaps to the sleep time and a later one to the wake time; anything between
        // stays.
        if (fromMin < toMin) {
            if (alarmMin < fromMin) {
                // The AM/PM wheel is scrolled in both formats; in 24-hour form it is hidden and
                // dismiss ignores its value.
                apmPicker.smoothScrollToValue(st.get(Calendar.AM_PM));

                if (sfdm.getIsMilitaryFormat()) {
                    hrPicker.smoothScrollToValue(st.get(Calendar.HOUR_OF_DAY));
                } else {
                    int now12Hr = st.get(Calendar.HOUR);

                    if (now12Hr <= 0) {
                        now12Hr = 11;
                    } else {
                        now12Hr -= 1;
                    }

                    hrPicker.smoothScrollToValue(now12Hr);
                }

                minPicker.smoothScrollToValue(st.get(Calendar.MINUTE));
            } else if (alarmMin > toMin) {
                apmPicker.smoothScrollToValue(wt.get(Calendar.AM_PM));

                if (sfdm.getIsMilitaryFormat()) {
                    hrPicker.smoothScrollToValue(wt.get(Calendar.HOUR_OF_DAY));
                } else {
                    int now12Hr = wt.get(Calendar.HOUR);

                    if (now12Hr <= 0) {
                        now12Hr = 11;
                    } else {
                        now12Hr -= 1;
                    }

                    hrPicker.smoothScrollToValue(now12Hr);
                }

                minPicker.smoothScrollToValue(wt.get(Calendar.MINUTE));
            }
        } else if (alarmMin < fromMin && alarmMin > toMin) {
            // An alarm at 20:00 (1200) is 180 from sleep and 780 from wake, so the sleep time is
            // used; a tie goes to the wake time.
            if (fromMin - alarmMin < alarmMin - toMin) {
                wt = st;
            }

            apmPicker.smoothScrollToValue(wt.get(Calendar.AM_PM));

            if (sfdm.getIsMilitaryFormat()) {
                hrPicker.smoothScrollToValue(wt.get(Calendar.HOUR_OF_DAY));
            } else {
                int now12Hr = wt.get(Calendar.HOUR);

                if (now12Hr <= 0) {
                    now12Hr = 11;
                } else {
                    now12Hr -= 1;
                }

                hrPicker.smoothScrollToValue(now12Hr);
            }

            minPicker.smoothScrollToValue(wt.get(Calendar.MINUTE));
        }
    }
}
