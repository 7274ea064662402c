package fensalix.sleep.dialogs.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.R;

/**
 * Tells the user that they were removed from their circle. OK closes it and runs the ok action
 * when one is given.
 */
public class KickedOutDialog extends Dialog {

    private final Consumer<Void> okAction;

    public KickedOutDialog(Context context, Consumer<Void> okAction) {
        super(context);
        this.okAction = okAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kickedout);
        findViewById(R.id.kickedout_okbutton).setOnClickListener(v -> {
            if (okAction != null) {
                try {
                    okAction.accept(null);
                } catch (Throwable ignored) {
                }
            }
            dismiss();
        });
    }
}
