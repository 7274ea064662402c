/*
 * Wraps a themed, spinner-style ProgressDialog, built once for each instance, and show and dismiss
 * forward to it. The dialog is cancelable, so the back key can close it.
 */
package fensalix.utils.helpdesk.tools;

import android.app.ProgressDialog;
import android.content.Context;

import fensalix.sleep.R;

public class YFProgressDialog {

    private ProgressDialog pd;

    public YFProgressDialog(Context context) {
        pd = new ProgressDialog(context, R.style.YFProgressDialogTheme);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
    }

    public void show() {
        pd.show();
    }

    public void dismiss() {
        pd.dismiss();
    }
}
