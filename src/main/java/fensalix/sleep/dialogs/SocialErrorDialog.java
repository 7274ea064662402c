package fensalix.sleep.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The error dialog of the social screens (RetrofitConfig.showErrorDialog): a picture of the kind
 * of error, its message and an OK button; onClose runs when it goes away. The request code names
 * the caller's screen only.
 */
public class SocialErrorDialog extends DialogFragment {
    private final int drawableRes;
    private final int msgRes;
    private final Consumer<Void> onClose;

    public SocialErrorDialog(int requestCode, int drawableRes, int msgRes, Consumer<Void> onClose) {
        this.drawableRes = drawableRes;
        this.msgRes = msgRes;
        this.onClose = onClose;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setIcon(drawableRes)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            onClose.accept(null);
        } catch (Throwable ignored) {
        }
    }
}
