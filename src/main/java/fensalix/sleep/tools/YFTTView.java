/*
 * TextView that shows either a clock time or an hours-and-minutes duration, shrinking the AM/PM
 * marker or the unit labels by amPmRatio. A static Variable shared by all instances holds the
 * 12/24-hour choice; each view subscribes while attached, and its consumer redraws the last time
 * only when timeTextReady is set. Each constructor publishes the stored format setting and refills
 * the shared unit labels. setDuration clears timeTextReady, so a later format change does not turn
 * a shown duration into a time.
 */
package fensalix.sleep.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;

public class YFTTView extends AppCompatTextView {
    /**
     * Non-sticky, so subscribers hear only later changes; setTimeText reads the current choice
     * through getValue.
     */
    private static Variable<Boolean> militaryFormat = Variable.of(false, false);
    /**
     * Shared by every instance: index 0 holds the hour label, index 1 the minute label,
     * overwritten by each new view.
     */
    private static String[] unitLabels = new String[2];

    private float amPmRatio = 0.33f;
    private boolean timeTextReady = false;
    private Calendar calendar = Calendar.getInstance();
    private Consumer<Boolean> timeConsumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean isMilitaryFormat) {
            if (timeTextReady) {
                setTimeText(calendar);
            }
        }
    };
    /**
     * Field initializers run before the constructor body, so this view is already subscribed when
     * loadSettings publishes; timeTextReady is still false then, so nothing is redrawn.
     */
    private Disposable disposable = militaryFormat.subscribe(timeConsumer);

    public YFTTView(Context context) {
        super(context);
        loadSettings();
    }

    public YFTTView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadSettings();
    }

    private void loadSettings() {
        // Load the time format setting
        SFDataManager manager = CoreDataManager.getSfDataManager();
        militaryFormat.setValue(manager.getIsMilitaryFormat());

        // Set up units
        unitLabels[0] = getContext().getString(R.string.hr_label);
        unitLabels[1] = getContext().getString(R.string.min_label);
    }

    public static void setIsMilitaryFormat(boolean value) {
        militaryFormat.setValue(value);
    }

    public void setIsTimeText(boolean value) {
        this.timeTextReady = value;
    }

    public void setDuration(int hour, int min) {
        timeTextReady = false;
        // With hour 7, min 5 and labels "hr" and "min", this gives "07 hr 05 min".
        String durationString = String.format(YFTime.getLocale(getContext()), "%02d %s %02d %s", hour, unitLabels[0], min, unitLabels[1]);
        SpannableString spannableString = new SpannableString(durationString);
        int firstLabelIndex = durationString.indexOf(unitLabels[0]);
        spannableString.setSpan(new RelativeSizeSpan(amPmRatio), firstLabelIndex, firstLabelIndex + unitLabels[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int secondLabelIndex = durationString.indexOf(unitLabels[1]);
        spannableString.setSpan(new RelativeSizeSpan(amPmRatio), secondLabelIndex, secondLabelIndex + unitLabels[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannableString);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The initializer's subscription is still live on first attach, so this resubscribes only
        // after a detach disposed it.
        if (disposable == null || disposable.isDisposed()) {
            disposable = militaryFormat.subscribe(timeConsumer);
            // Format changes made while detached were not delivered, so the stored time is redrawn
            // with the current format.
            if (timeTextReady) {
                setTimeText(calendar);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While detached, format changes do not redraw this view; attaching again subscribes anew.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void setAMPMRatio(float f) {
        amPmRatio = f;
        // Redraws the stored calendar as a time and sets timeTextReady, even if a duration was
        // showing; calendar defaults to the construction moment.
        setTimeText(calendar);
    }

    // Update the TextView to represent a new time
    public void setTimeText(Date date) {
        // The Date is read in the default time zone.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(date);
        setTimeText(newCalendar);
    }

    public void setTimeText(Calendar newCalendar) {
        timeTextReady = true;
        calendar = newCalendar;

        // 14:05 becomes "14:05" or, in an English locale, "02:05 PM".
        String pattern = militaryFormat.getValue() ? "HH:mm" : "hh:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, YFTime.getLocale(getContext()));
        String timeText = formatter.format(newCalendar.getTime());

        if (!militaryFormat.getValue()) {
            SpannableString spannableString = new SpannableString(timeText);
            // The span starts at the first space, covering " PM"; indexOf returns -1 if the
            // formatted text has no space.
            spannableString.setSpan(new RelativeSizeSpan(amPmRatio), timeText.indexOf(' '), timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(spannableString);
        } else {
            setText(timeText);
        }
    }
}
