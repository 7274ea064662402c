package com.dalrerio.pay66.ui.view;

import android.content.Context;
import android.widget.Button;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The pay screen's confirm button. */
public class AcPayConfirmBtn extends Button {

    public AcPayConfirmBtn(Context context) {
        super(context);
    }
}
