package com.dalrerio.pay66;

import android.view.KeyEvent;
import android.view.View;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The toolbar's back button acts as the back key. */
public class BackClickListener implements View.OnClickListener {

    private final PayActivity activity;

    public BackClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
