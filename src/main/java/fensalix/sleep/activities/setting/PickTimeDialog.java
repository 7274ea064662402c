package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Calendar;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * Picks a time of day: a title, an hour/minute picker starting at the given time and an OK button
 * that hands a copy of that Calendar with the picked hour and minute to the done action.
 */
public class PickTimeDialog extends Dialog {

    private final int titleRes;
    private final Calendar time;
    private final Consumer<Calendar> doneAction;

    public PickTimeDialog(Context context, int titleRes, Calendar time, Consumer<Calendar> doneAction) {
        super(context);
        this.titleRes = titleRes;
        this.time = time;
        this.doneAction = doneAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picktime);

        ((TextView) findViewById(R.id.picktime_title)).setText(titleRes);
        final TimePicker picker = (TimePicker) findViewById(R.id.picktime_picker);
        picker.setIs24HourView(CoreDataManager.getSfDataManager().getIsMilitaryFormat());
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));

        findViewById(R.id.picktime_okbutton).setOnClickListener(v -> {
            Calendar picked = (Calendar) time.clone();
            picked.set(Calendar.HOUR_OF_DAY, picker.getHour());
            picked.set(Calendar.MINUTE, picker.getMinute());
            try {
                doneAction.accept(picked);
            } catch (Throwable ignored) {
            }
            dismiss();
        });
    }
}
