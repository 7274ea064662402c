/*
 * Shows a TimePicker preset from the given calendar's hour and minute, in 24-hour mode when the
 * stored format asks for it. Done builds a calendar on the current date with the picked hour and
 * minute, closes, then passes the calendar to the action. Cancel only closes.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * Picks a time of day (a bedtime or a wake time) under a title. Done hands a calendar of today at
 * the picked hour and minute to the done action; cancel and back hand nothing.
 */
public class PickTimeDialog extends Dialog {
    private final int title;
    private final Calendar startTime;
    private final Consumer<Calendar> doneAction;

    public PickTimeDialog(Context context, int title, Calendar startTime, Consumer<Calendar> doneAction) {
        super(context);
        this.title = title;
        this.startTime = startTime;
        this.doneAction = doneAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picktime);

        ((TextView) findViewById(R.id.picktime_title)).setText(title);
        final TimePicker picker = (TimePicker) findViewById(R.id.picktime_picker);
        picker.setIs24HourView(CoreDataManager.getSfDataManager().getIsMilitaryFormat());
        // setHour and setMinute need API level 23 or later.
        picker.setHour(startTime.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(startTime.get(Calendar.MINUTE));

        findViewById(R.id.picktime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.picktime_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date comes from now, not from startTime: with startTime yesterday at 22:30
                // and 07:00 picked, the result is today at 07:00.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, picker.getHour());
                picked.set(Calendar.MINUTE, picker.getMinute());
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // The dialog closes before the action runs, so the action can open its own dialog.
                dismiss();
                // RxJava 3's Consumer.accept declares Throwable, so it must be caught here;
                // anything it throws is rethrown unchecked on the UI thread.
                try {
                    doneAction.accept(picked);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
