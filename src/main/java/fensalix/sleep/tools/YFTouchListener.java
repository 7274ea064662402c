/*
 * Grows the touched view by 7% over 300 ms on press and animates it back to normal size on release
 * or cancel.
 */
package fensalix.sleep.tools;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch effect that enlarges views slightly while pressed.
 */
public class YFTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(1.07f).scaleY(1.07f).setDuration(300).start();
        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

}
