/*
 * Signs the user in or up on two pages of one layout, switched by visibility. Each submit first
 * checks the fields locally, then goes through send. On success, send stores the returned user,
 * closes the dialog and emits on that page's subject; error statuses become alerts. Listeners
 * attach through signupSubscribe, signinSubscribe or the four-argument constructor. A
 * PublishSubject does not replay, so they must subscribe before a success arrives. Requests sit in
 * a CompositeDisposable that dismiss clears.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import retrofit2.Response;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.databinding.DialogSigninupBinding;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.models.UserWrapper;
import fensalix.sleep.network.UserNao;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * Signs the user in or up (dialog_signinup). It opens on the sign-up page when asked, else on the
 * sign-in page; either page links to the other. A successful answer stores the user and then
 * notifies the sign-up or sign-in subscribers and closes. SettingsView calls it SignInDialog and
 * hands both actions to the constructor.
 */
public class SignInUpDialog extends Dialog {
    /**
     * Only picks the first page shown; the links can switch pages freely afterwards.
     */
    private final boolean signUpFirst;
    /**
     * Separate subjects let callers react differently to a new account and to a sign-in.
     */
    private final PublishSubject<Void> signupSubject = PublishSubject.create();
    private final PublishSubject<Void> signinSubject = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DialogSigninupBinding binding;
    /**
     * Starts false, so sign-up stays blocked until the checkbox is tapped; the checkbox's selected
     * state mirrors this flag.
     */
    private boolean termsAccepted;

    public SignInUpDialog(Context context, boolean signUpFirst) {
        super(context);
        this.signUpFirst = signUpFirst;
    }

    public SignInUpDialog(Context context, boolean signUpFirst, Action1<Void> onSignUp, Action1<Void> onSignIn) {
        this(context, signUpFirst);
        // Subscribing in the constructor happens before the dialog can show, so no success event
        // is missed.
        signupSubscribe(onSignUp);
        signinSubscribe(onSignIn);
    }

    public void signupSubscribe(Action1<Void> action) {
        // The returned Subscription is dropped, so the action stays subscribed as long as the
        // subject lives.
        signupSubject.subscribe(action);
    }

    public void signinSubscribe(Action1<Void> action) {
        signinSubject.subscribe(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogSigninupBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());
        // rootMain stays hidden; showPage only toggles the sign-up, terms and login roots.
        binding.rootMain.setVisibility(View.GONE);
        // Needs binding, which is why it runs right after inflation.
        showPage(signUpFirst);

        binding.buttonGoSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(true);
            }
        });
        binding.buttonGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(false);
            }
        });
        binding.imageCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsAccepted = !termsAccepted;
                binding.imageCheckbox.setSelected(termsAccepted);
            }
        });
        binding.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        binding.buttonSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    private void showPage(boolean signUp) {
        binding.rootSignup.setVisibility(signUp ? View.VISIBLE : View.GONE);
        // The terms checkbox row appears only with the sign-up page.
        binding.rootTerms.setVisibility(signUp ? View.VISIBLE : View.GONE);
        binding.rootLogin.setVisibility(signUp ? View.GONE : View.VISIBLE);
        binding.buttonGoLogin.setVisibility(signUp ? View.VISIBLE : View.GONE);
        binding.buttonGoSignup.setVisibility(signUp ? View.GONE : View.VISIBLE);
        binding.textTitle.setText(signUp ? R.string.sign_up_title : R.string.settings_sign_in);
    }

    private void signIn() {
        String email = text(binding.editEmailLogin.getText());
        String password = text(binding.editPasswordLogin.getText());
        // text trims both fields, so input of only spaces counts as empty, and spaces around the
        // password are dropped.
        if (email.isEmpty() || password.isEmpty()) {
            new YFAlertDialog(getContext(), -1, R.string.sign_in_fields_empty).show();
            return;
        }
        // Sign-in sends no name, so the wrapper gets null for it.
        send(UserNao.signIn(new UserWrapper(email, password, null)), signinSubject);
    }

    private void signUp() {
        String name = text(binding.editUsername.getText());
        String email = text(binding.editEmailSignup.getText());
        String password = text(binding.editPasswordSignup.getText());
        // Checks run in order: empty fields, then password mismatch, then terms; only the first
        // failure is shown.
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            new YFAlertDialog(getContext(), -1, R.string.sign_in_fields_empty).show();
        } else if (!password.equals(text(binding.editConfirmPassword.getText()))) {
            new YFAlertDialog(getContext(), -1, R.string.sign_up_passwords_differ).show();
        } else if (!termsAccepted) {
            new YFAlertDialog(getContext(), -1, R.string.sign_up_accept_terms).show();
        } else {
            send(UserNao.createUser(new UserWrapper(email, password, name)), signupSubject);
        }
    }

    /** 403 is a wrong password, 422 an e-mail that is taken or blank; others go to the shared error alert. */
    private void send(Single<Response<UserModel>> request, final PublishSubject<Void> done) {
        disposables.add(request.observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            // A success with an empty body falls through: its 2xx code matches neither 403 nor
            // 422, so it gets the unknown-failure alert.
            if (response.isSuccessful() && response.body() != null) {
                // The user is stored before notifying, so subscribers that check sign-in state
                // already see the new user.
                CoreDataManager.getSuDataManager().setUser(response.body());
                // The dialog closes before subscribers run; clearing the disposables here does not
                // stop the rest of this handler, because the answer has already arrived.
                dismiss();
                done.onNext(null);
            } else if (response.code() == 403) {
                new YFAlertDialog(getContext(), -1, R.string.sign_in_wrong_password).show();
            } else if (response.code() == 422) {
                new YFAlertDialog(getContext(), -1, R.string.sign_up_email_taken).show();
            } else {
                new YFAlertDialog(getContext(), -1, R.string.fail_message_unknown).show();
            }
        }, throwable -> RetrofitConfig.showError(getContext(), throwable)));
    }

    private static String text(CharSequence s) {
        // Null becomes "", so callers can call isEmpty without a null check.
        return s == null ? "" : s.toString().trim();
    }

    @Override
    public void dismiss() {
        // Disposes pending requests before closing, so a late answer cannot store a user or notify
        // subscribers.
        disposables.clear();
        super.dismiss();
    }
}
