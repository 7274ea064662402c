/*
 * Shows a crash report consent dialog that cannot be cancelled and has agree and disagree buttons.
 * onCreate inflates the layout, fills in its texts and attaches a listener to each button, built
 * by answer. That listener stores the choice in user defaults, closes the dialog and then hands
 * the choice to the callback.
 */
package fensalix.sleep.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.databinding.DialogCrashreportBinding;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 * Asks whether crash reports may be sent. The answer (true: agreed) is stored under
 * UDKeys.ENABLE_CRASH_REPORT, which SleepApp applies at start, then goes to the callback.
 */
public class CrashReportDialog extends Dialog {
    private final Action1<Boolean> callback;

    public CrashReportDialog(Context context, Action1<Boolean> callback) {
        super(context);
        this.callback = callback;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogCrashreportBinding binding = DialogCrashreportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Back presses are ignored, so the only way to close the dialog from the screen is through
        // one of the two buttons, each of which stores an answer.
        setCancelable(false);
        binding.textTitle.setText(R.string.main_crash_report_title);
        binding.textDescription.setText(R.string.main_crash_report_description);
        binding.buttonAgree.setButtonText(getContext().getString(R.string.main_agree));
        binding.buttonDisagree.setButtonText(getContext().getString(R.string.main_disagree));
        binding.buttonAgree.setOnClickListener(answer(true));
        binding.buttonDisagree.setOnClickListener(answer(false));
    }

    private View.OnClickListener answer(final boolean agreed) {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The choice is written before the dialog is dismissed and before the callback
                // runs, so code run by the callback already reads the new value.
                UserDefault.Companion.putBoolean(getContext(), UDKeys.ENABLE_CRASH_REPORT.getKey(), agreed);
                dismiss();
                if (callback != null) callback.call(agreed);
            }
        };
    }
}
