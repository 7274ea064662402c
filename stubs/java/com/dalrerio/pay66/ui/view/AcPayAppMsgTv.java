package com.dalrerio.pay66.ui.view;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. A text of the pay screen. */
public class AcPayAppMsgTv extends TextView {

    public AcPayAppMsgTv(Context context) {
        super(context);
    }
}
