/*
 * Wraps a themed spinner progress dialog that the back key can cancel but a touch outside cannot.
 * Both show and dismiss swallow any exception the dialog throws.
 */
package fensalix.sleep.activities.common;

import android.app.ProgressDialog;
import android.content.Context;

import fensalix.sleep.R;

public class YFProgressDialog {
	private ProgressDialog mpd;

	@SuppressWarnings("deprecation")
	public YFProgressDialog(Context context) {
			  mpd = new ProgressDialog(context, R.style.YFProgressDialogTheme);
		mpd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpd.setCanceledOnTouchOutside(false);
		mpd.setCancelable(true);
	}
	
	public void show() {
		try {
			mpd.show();
		}catch (Exception ignore){}
	}
	
	public void dismiss() {
		try {
			mpd.dismiss();
		}catch (Exception ignore){}
	}
}
