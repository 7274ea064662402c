/*
 * Resets a password over the network on two screens that swap inside one dialog through
 * setContentView. The e-mail page stores the trimmed address and calls requestCode, which switches
 * to the validation page on success. On that page, Resend calls requestCode again without
 * switching, and Submit checks the code and the new password, then sends them. All requests go
 * into one CompositeDisposable that dismiss clears, so answers that come after closing are
 * dropped.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.databinding.DialogForgotpasswordEmailBinding;
import fensalix.sleep.databinding.DialogForgotpasswordValidateBinding;
import fensalix.sleep.network.PasswordResetRequestWrapper;
import fensalix.sleep.network.PasswordResetValidateWrapper;
import fensalix.sleep.network.UserNao;
import fensalix.sleep.network.config.RetrofitConfig;

/**
 * Resets a forgotten password in two steps: the e-mail, to which the server sends a validation
 * code (dialog_forgotpassword_email), then the code with the new password twice
 * (dialog_forgotpassword_validate). "Resend" asks for a new code for the same e-mail.
 */
public class ForgotPasswordDialog extends Dialog {
    /**
     * Holds every in-flight request from both pages until dismiss clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by the e-mail page; resend and the intro text on the validation page reuse it, so new
     * codes go to the same address.
     */
    private String email;

    public ForgotPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DialogForgotpasswordEmailBinding binding = DialogForgotpasswordEmailBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());
        binding.title.setText(R.string.settings_forgot_password);
        binding.intro.setText(R.string.forgot_password_email_intro);
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = binding.email.getText().toString().trim();
                // The address is trimmed, so an address of only spaces counts as empty.
                if (email.isEmpty()) {
                    new YFAlertDialog(getContext(), -1, R.string.sign_in_fields_empty).show();
                } else {
                    requestCode(true);
                }
            }
        });
    }

    /**
     * Resend passes false: the validation page is already showing, so a successful answer does
     * nothing visible.
     */
    private void requestCode(final boolean thenAskCode) {
        disposables.add(UserNao.requestPasswordReset(new PasswordResetRequestWrapper(email))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        if (thenAskCode) showValidation();
                    } else {
                        // Every non-success HTTP status is reported as an unknown e-mail; thrown
                        // errors such as network failures go to the shared error handler.
                        new YFAlertDialog(getContext(), -1, R.string.forgot_password_unknown_email).show();
                    }
                }, throwable -> RetrofitConfig.showError(getContext(), throwable)));
    }

    private void showValidation() {
        final DialogForgotpasswordValidateBinding binding = DialogForgotpasswordValidateBinding.inflate(LayoutInflater.from(getContext()));
        // Replaces the e-mail page; that page's binding is no longer on screen.
        setContentView(binding.getRoot());
        binding.title.setText(R.string.settings_forgot_password);
        binding.intro.setText(getContext().getString(R.string.forgot_password_code_intro, email));
        binding.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode(false);
            }
        });
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the code is trimmed; the password keeps surrounding spaces and must match
                // its confirmation exactly.
                String code = binding.validationCode.getText().toString().trim();
                String password = binding.newPassword.getText().toString();
                if (code.isEmpty() || password.isEmpty()) {
                    new YFAlertDialog(getContext(), -1, R.string.sign_in_fields_empty).show();
                } else if (!password.equals(binding.confirmPassword.getText().toString())) {
                    new YFAlertDialog(getContext(), -1, R.string.sign_up_passwords_differ).show();
                } else {
                    // The code is passed as its own argument, apart from the wrapper that carries
                    // the new password.
                    disposables.add(UserNao.validatePasswordReset(code, new PasswordResetValidateWrapper(password))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                if (response.isSuccessful()) {
                                    // The confirmation is a separate dialog, shown before this one
                                    // closes.
                                    new YFAlertDialog(getContext(), -1, R.string.forgot_password_done).show();
                                    dismiss();
                                } else {
                                    // Any non-success status at this step is reported as a wrong
                                    // code.
                                    new YFAlertDialog(getContext(), -1, R.string.forgot_password_wrong_code).show();
                                }
                            }, throwable -> RetrofitConfig.showError(getContext(), throwable)));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Clearing before closing disposes pending requests so their handlers do not run against a
        // closed dialog; the container stays usable after clear.
        disposables.clear();
        super.dismiss();
    }
}
