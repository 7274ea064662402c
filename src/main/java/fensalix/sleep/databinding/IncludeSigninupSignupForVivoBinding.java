/*
 * Gives typed access to the sixteen required children of a sign-up layout whose root is a
 * ConstraintLayout. Instances come only from the static bind method, because the constructor is
 * private. bind searches the given root for each id in a fixed order and passes the found views to
 * the constructor, which copies them into public final fields. If any id is missing, no instance
 * is made and the exception names the first id not found. getRoot returns the root that was passed
 * to bind.
 */
package fensalix.sleep.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class IncludeSigninupSignupForVivoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout rootEmail;

  @NonNull
  public final LinearLayout rootName;

  @NonNull
  public final LinearLayout rootPassword;

  @NonNull
  public final LinearLayout rootPasswordConfirm;

  @NonNull
  public final LinearLayout rootTerms;

  @NonNull
  public final AppCompatTextView signupviewBirthday;

  @NonNull
  public final LinearLayout signupviewBirthdayRoot;

  /**
   * Typed as ImageView rather than CheckBox, so through this field it exposes no checked state of
   * its own.
   */
  @NonNull
  public final ImageView signupviewCheckbox;

  @NonNull
  public final EditText signupviewConfirmPassword;

  @NonNull
  public final EditText signupviewEmail;

  @NonNull
  public final EditText signupviewPassword;

  @NonNull
  public final AppCompatTextView signupviewPolicyterms;

  @NonNull
  public final GeneralButton signupviewSignupButton;

  @NonNull
  public final EditText signupviewUsername;

  @NonNull
  public final AppCompatTextView textError;

  @NonNull
  public final AppCompatTextView textTitle;

  private IncludeSigninupSignupForVivoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout rootEmail, @NonNull LinearLayout rootName,
      @NonNull LinearLayout rootPassword, @NonNull LinearLayout rootPasswordConfirm,
      @NonNull LinearLayout rootTerms, @NonNull AppCompatTextView signupviewBirthday,
      @NonNull LinearLayout signupviewBirthdayRoot, @NonNull ImageView signupviewCheckbox,
      @NonNull EditText signupviewConfirmPassword, @NonNull EditText signupviewEmail,
      @NonNull EditText signupviewPassword, @NonNull AppCompatTextView signupviewPolicyterms,
      @NonNull GeneralButton signupviewSignupButton, @NonNull EditText signupviewUsername,
      @NonNull AppCompatTextView textError, @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.rootEmail = rootEmail;
    this.rootName = rootName;
    this.rootPassword = rootPassword;
    this.rootPasswordConfirm = rootPasswordConfirm;
    this.rootTerms = rootTerms;
    this.signupviewBirthday = signupviewBirthday;
    this.signupviewBirthdayRoot = signupviewBirthdayRoot;
    this.signupviewCheckbox = signupviewCheckbox;
    this.signupviewConfirmPassword = signupviewConfirmPassword;
    this.signupviewEmail = signupviewEmail;
    this.signupviewPassword = signupviewPassword;
    this.signupviewPolicyterms = signupviewPolicyterms;
    this.signupviewSignupButton = signupviewSignupButton;
    this.signupviewUsername = signupviewUsername;
    this.textError = textError;
    this.textTitle = textTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSigninupSignupForVivoBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup. After a break it therefore holds the id that failed,
    // and every id checked before it is known to be present.
    int id;
    missingId: {
      id = R.id.root_email;
      // A null result means no view with this id was found. The break leaves the labeled block at
      // once, so later lookups are skipped and only this first missing id is reported.
      LinearLayout rootEmail = ViewBindings.findChildViewById(rootView, id);
      if (rootEmail == null) {
        break missingId;
      }

      id = R.id.root_name;
      LinearLayout rootName = ViewBindings.findChildViewById(rootView, id);
      if (rootName == null) {
        break missingId;
      }

      id = R.id.root_password;
      LinearLayout rootPassword = ViewBindings.findChildViewById(rootView, id);
      if (rootPassword == null) {
        break missingId;
      }

      id = R.id.root_password_confirm;
      LinearLayout rootPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (rootPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.root_terms;
      LinearLayout rootTerms = ViewBindings.findChildViewById(rootView, id);
      if (rootTerms == null) {
        break missingId;
      }

      // The lookups follow the alphabetical order of the resource names. For example, if both
      // signupview_birthday and text_title are absent, the message names signupview_birthday,
      // because it is checked first.
      id = R.id.signupview_birthday;
      AppCompatTextView signupviewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (signupviewBirthday == null) {
        break missingId;
      }

      id = R.id.signupview_birthday_root;
      LinearLayout signupviewBirthdayRoot = ViewBindings.findChildViewById(rootView, id);
      if (signupviewBirthdayRoot == null) {
        break missingId;
      }

      id = R.id.signupview_checkbox;
      ImageView signupviewCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (signupviewCheckbox == null) {
        break missingId;
      }

      id = R.id.signupview_confirm_password;
      EditText signupviewConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (signupviewConfirmPassword == null) {
        break missingId;
      }

      id = R.id.signupview_email;
      EditText signupviewEmail = ViewBindings.findChildViewById(rootView, id);
      if (signupviewEmail == null) {
        break missingId;
      }

      id = R.id.signupview_password;
      EditText signupviewPassword = ViewBindings.findChildViewById(rootView, id);
      if (signupviewPassword == null) {
        break missingId;
      }

      id = R.id.signupview_policyterms;
      AppCompatTextView signupviewPolicyterms = ViewBindings.findChildViewById(rootView, id);
      if (signupviewPolicyterms == null) {
        break missingId;
      }

      id = R.id.signupview_signup_button;
      GeneralButton signupviewSignupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupviewSignupButton == null) {
        break missingId;
      }

      id = R.id.signupview_username;
      EditText signupviewUsername = ViewBindings.findChildViewById(rootView, id);
      if (signupviewUsername == null) {
        break missingId;
      }

      id = R.id.text_error;
      AppCompatTextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all sixteen children are found. A
      // root of another type throws ClassCastException instead of the missing-view message.
      return new IncludeSigninupSignupForVivoBinding((ConstraintLayout) rootView, rootEmail,
          rootName, rootPassword, rootPasswordConfirm, rootTerms, signupviewBirthday,
          signupviewBirthdayRoot, signupviewCheckbox, signupviewConfirmPassword, signupviewEmail,
          signupviewPassword, signupviewPolicyterms, signupviewSignupButton, signupviewUsername,
          textError, textTitle);
    }
    // Only a break reaches this point, since the block's last statement returns. getResourceName
    // renders the failing id in package:type/name form, for example fensalix.sleep:id/text_error,
    // and the NullPointerException carries that text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
