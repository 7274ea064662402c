/*
 * Shows the terms with agree and disagree buttons and reports the choice. onCreate inflates the
 * layout and fills in its texts. answer builds the listener for each button; that listener closes
 * the dialog and passes true or false to the callback.
 */
package fensalix.sleep.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.databinding.DialogPrivacyBinding;

/**
 * Shows the updated terms. The answer (true: agreed) goes to the callback, when there is one,
 * and closes the dialog.
 */
public class TermsDialog extends Dialog {
    private final Action1<Boolean> callback;

    /**
     * Without a callback, the buttons only close the dialog, and nothing records the choice.
     */
    public TermsDialog(Context context) {
        this(context, null);
    }

    public TermsDialog(Context context, Action1<Boolean> callback) {
        super(context);
        this.callback = callback;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The dialog stays cancelable, so back can close it without the callback ever being
        // called.
        super.onCreate(savedInstanceState);
        DialogPrivacyBinding binding = DialogPrivacyBinding.inflate(getLayoutInflater(), null, false);
        setContentView(binding.getRoot());
        binding.textTitle.setText(R.string.main_terms_title);
        binding.textContent.setText(R.string.main_terms_content);
        binding.btnAgree.setButtonText(getContext().getString(R.string.main_agree));
        binding.btnDisagree.setButtonText(getContext().getString(R.string.main_disagree));
        binding.btnAgree.setOnClickListener(answer(true));
        binding.btnDisagree.setOnClickListener(answer(false));
    }

    private View.OnClickListener answer(final boolean agreed) {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback may open the
                // next screen or dialog at once.
                dismiss();
                if (callback != null) callback.call(agreed);
            }
        };
    }
}
