/*
 * Wraps a ProgressDialog, styled with YFProgressDialogTheme, as a cancelable spinner and exposes
 * only show and dismiss.
 */
package fensalix.utils.tools;

import android.app.ProgressDialog;
import android.content.Context;

import fensalix.utils.R;

public class YFProgressDialog {
    private ProgressDialog pd;

    public YFProgressDialog(Context context) {
        pd = new ProgressDialog(context, R.style.YFProgressDialogTheme);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user can close the dialog with the back key, so callers cannot assume it stays up
        // until dismiss is called.
        pd.setCancelable(true);
    }

    public void show() {
        pd.show();
    }

    public void dismiss() {
        pd.dismiss();
    }
}
