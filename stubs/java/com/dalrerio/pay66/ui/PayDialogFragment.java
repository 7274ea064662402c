package com.dalrerio.pay66.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. Asks whether to query the order again or give up. */
public class PayDialogFragment extends DialogFragment {

    /** What the pay screen does with the user's choice. */
    public interface PayDialogListener {
        void onPayRequested();

        void onPayDismissed();

        void onPayAborted();
    }

    public PayDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPayRequested();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPayAborted();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPayDismissed();
        }
    }
}
