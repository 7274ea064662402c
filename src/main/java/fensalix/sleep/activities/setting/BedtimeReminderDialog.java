/*
 * Offers a fixed set of minute counts in a NumberPicker, preselected on the stored value. Done
 * writes the chosen minutes, emits one change event and closes. Because the subject is a
 * PublishSubject, only subscriptions made before Done receive the event.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;

/**
 * Chooses how many minutes before bedtime the bedtime reminder comes. Done stores the choice and
 * notifies the change subscribers (the settings list shows it on its row).
 */
public class BedtimeReminderDialog extends Dialog {
    /**
     * Picker indices map onto this array; the stored setting is the minute count, not the index.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90, 120};
    private final PublishSubject<Void> changes = PublishSubject.create();

    public BedtimeReminderDialog(Context context, int style) {
        super(context, style);
    }

    public Subscription subscribeChanges(Action1<Void> action) {
        // The caller keeps the returned Subscription and can end it with that.
        return changes.subscribe(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bedtimereminder);
        final SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
        String[] labels = new String[MINUTES.length];
        // Stays 0 (15 minutes) when the stored value matches no entry; a stored 60 selects index
        // 3.
        int selected = 0;
        for (int i = 0; i < MINUTES.length; i++) {
            labels[i] = getContext().getString(R.string.time_period_mins, MINUTES[i]);
            if (MINUTES[i] == sfDataManager.getBedtimeReminderMin()) selected = i;
        }
        final NumberPicker picker = (NumberPicker) findViewById(R.id.bedtimereminder_picker);
        picker.setMinValue(0);
        picker.setMaxValue(MINUTES.length - 1);
        // The displayed labels must match the range max - min + 1, which is 6 here, the length of
        // labels.
        picker.setDisplayedValues(labels);
        picker.setValue(selected);
        findViewById(R.id.bedtimereminder_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfDataManager.setBedtimeReminderMin(MINUTES[picker.getValue()]);
                changes.onNext(null);
                dismiss();
            }
        });
    }
}
