/*
 * Builds an announcement dialog in code for one EventType: an optional banner, a title, a
 * description, the event's date span and a single action button. Resource ids that are not above
 * zero are treated as absent. The button closes the dialog first and then runs the action, if one
 * was given.
 */
package fensalix.sleep.activities.achievement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Action1;

import fensalix.sleep.R;

/**
 * Announces a seasonal event: its banner, title, description and dates. The button closes the
 * dialog and runs the action (the main screen opens the achievements).
 */
public class EventDialog extends Dialog {
    private final EventType event;
    private final Action1<Void> action;

    public EventDialog(Context context, EventType event, Action1<Void> action) {
        super(context);
        this.event = event;
        this.action = action;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        // An id of 0 means the event has no banner, so no ImageView is added at all and the title
        // moves to the top.
        if (event.getHeaderResId() > 0) {
            ImageView banner = new ImageView(context);
            banner.setImageResource(event.getHeaderResId());
            root.addView(banner);
        }
        TextView title = new TextView(context);
        // Unlike the banner, the title and description views are always added, even when they stay
        // empty, so the order of the rows never changes.
        if (event.getTitleResId() > 0) title.setText(event.getTitleResId());
        root.addView(title);
        TextView description = new TextView(context);
        if (event.getDescriptionResId() > 0) description.setText(event.getDescriptionResId());
        root.addView(description);
        TextView dates = new TextView(context);
        // The date text comes from the event itself and is set whatever the resource ids are.
        dates.setText(event.getTimeIntervalString());
        root.addView(dates);
        Button button = new Button(context);
        button.setText(R.string.main_event_action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Runs dismiss before the action, so the action is called with this dialog already
                // closing.
                dismiss();
                if (action != null) action.call(null);
            }
        });
        root.addView(button);
        setContentView(root);
    }
}
