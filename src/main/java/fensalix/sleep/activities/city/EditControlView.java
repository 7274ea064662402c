package fensalix.sleep.activities.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The town editor's controls, hidden while the editor hands over to the town list.
 */
public class EditControlView extends LinearLayout {

    public EditControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showControls() {
        setVisibility(VISIBLE);
    }

    public void hideControls() {
        setVisibility(INVISIBLE);
    }
}
