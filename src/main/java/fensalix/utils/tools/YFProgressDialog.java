package fensalix.utils.tools;

import android.app.ProgressDialog;
import android.content.Context;

import fensalix.utils.R;

public class YFProgressDialog {
    private ProgressDialog pd;

    public YFProgressDialog(Context context) {
        pd = new ProgressDialog(context, R.style.YFProgressDialogTheme);
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Back can dismiss the dialog, so don't assume it stays until dismiss() is called.
        pd.setCancelable(true);
    }

    public void show() {
        pd.show();
    }

    public void dismiss() {
        pd.dismiss();
    }
}
