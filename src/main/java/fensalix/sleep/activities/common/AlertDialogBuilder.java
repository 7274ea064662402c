/*
 * Gives YFAlertDialog a second name. Each constructor passes its arguments unchanged to the
 * matching YFAlertDialog constructor, so both names build the same dialog, from resource ids or
 * from plain strings, with optional confirm and cancel actions and a confirm label.
 */
package fensalix.sleep.activities.common;

import android.content.Context;

import rx.functions.Action1;

/**
 * The older screens' name of YFAlertDialog.
 */
public class AlertDialogBuilder extends YFAlertDialog {

    public AlertDialogBuilder(Context context, int titleRes, int messageRes) {
        super(context, titleRes, messageRes);
    }

    public AlertDialogBuilder(Context context, String title, String message) {
        super(context, title, message);
    }

    public AlertDialogBuilder(Context context, int titleRes, int messageRes, Action1<Void> onConfirm, Action1<Void> onCancel) {
        super(context, titleRes, messageRes, onConfirm, onCancel);
    }

    public AlertDialogBuilder(Context context, int titleRes, int messageRes, int confirmTextRes, Action1<Void> onConfirm, Action1<Void> onCancel) {
        super(context, titleRes, messageRes, confirmTextRes, onConfirm, onCancel);
    }
}
