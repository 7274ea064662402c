package com.dalrerio.pay66.ui.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The pay screen's toolbar with its back button. */
public class AcPayToolbar extends LinearLayout {

    private final Button backBtn;

    public AcPayToolbar(Context context) {
        super(context);
        backBtn = new Button(context);
        backBtn.setText("<");
        addView(backBtn);
    }

    public Button getBackBtn() {
        return backBtn;
    }
}
