/*
 * Binds the dialog_signinup layout, whose root is a ConstraintLayout, exposing its buttons, input
 * fields, images, feature list and four nested ConstraintLayout sections as final typed fields.
 * inflate creates the tree and forwards it to bind. bind checks 22 child ids in a fixed order and
 * builds the object only when every one of them is present. Children hidden with GONE still count
 * as present, since the lookup goes by id, not visibility. Unlike the LinearLayout-rooted
 * bindings, there is no container field: the root is reachable only through getRoot.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.imageview.ShapeableImageView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogSigninupBinding implements ViewBinding {
  /**
   * The outer ConstraintLayout of the dialog. bind casts the given root to this type, so no other
   * root type is accepted.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GeneralButton buttonGoLogin;

  @NonNull
  public final GeneralButton buttonGoSignup;

  @NonNull
  public final GeneralButton buttonLogin;

  @NonNull
  public final GeneralButton buttonSignup;

  @NonNull
  public final AppCompatEditText editConfirmPassword;

  @NonNull
  public final AppCompatEditText editEmailLogin;

  @NonNull
  public final AppCompatEditText editEmailSignup;

  @NonNull
  public final AppCompatEditText editPasswordLogin;

  @NonNull
  public final AppCompatEditText editPasswordSignup;

  @NonNull
  public final AppCompatEditText editUsername;

  @NonNull
  public final AppCompatImageView imageCheckbox;

  @NonNull
  public final SimpleDraweeView imageHeader;

  /**
   * The binding only finds this RecyclerView; it sets no adapter or layout manager, and the list
   * stays empty until the caller supplies both.
   */
  @NonNull
  public final RecyclerView listFeature;

  /**
   * rootLogin, rootMain, rootSignup and rootTerms are nested ConstraintLayouts found by id under
   * the root; none of them is the binding's own root, which is held in rootView.
   */
  @NonNull
  public final ConstraintLayout rootLogin;

  @NonNull
  public final ConstraintLayout rootMain;

  @NonNull
  public final ConstraintLayout rootSignup;

  @NonNull
  public final ConstraintLayout rootTerms;

  @NonNull
  public final AppCompatTextView textBirthday;

  @NonNull
  public final AppCompatTextView textIntro;

  @NonNull
  public final AppCompatTextView textPolicyTerms;

  @NonNull
  public final AppCompatTextView textTitle;

  @NonNull
  public final ShapeableImageView viewHeader;

  private DialogSigninupBinding(@NonNull ConstraintLayout rootView,
      @NonNull GeneralButton buttonGoLogin, @NonNull GeneralButton buttonGoSignup,
      @NonNull GeneralButton buttonLogin, @NonNull GeneralButton buttonSignup,
      @NonNull AppCompatEditText editConfirmPassword, @NonNull AppCompatEditText editEmailLogin,
      @NonNull AppCompatEditText editEmailSignup, @NonNull AppCompatEditText editPasswordLogin,
      @NonNull AppCompatEditText editPasswordSignup, @NonNull AppCompatEditText editUsername,
      @NonNull AppCompatImageView imageCheckbox, @NonNull SimpleDraweeView imageHeader,
      @NonNull RecyclerView listFeature, @NonNull ConstraintLayout rootLogin,
      @NonNull ConstraintLayout rootMain, @NonNull ConstraintLayout rootSignup,
      @NonNull ConstraintLayout rootTerms, @NonNull AppCompatTextView textBirthday,
      @NonNull AppCompatTextView textIntro, @NonNull AppCompatTextView textPolicyTerms,
      @NonNull AppCompatTextView textTitle, @NonNull ShapeableImageView viewHeader) {
    this.rootView = rootView;
    this.buttonGoLogin = buttonGoLogin;
    this.buttonGoSignup = buttonGoSignup;
    this.buttonLogin = buttonLogin;
    this.buttonSignup = buttonSignup;
    this.editConfirmPassword = editConfirmPassword;
    this.editEmailLogin = editEmailLogin;
    this.editEmailSignup = editEmailSignup;
    this.editPasswordLogin = editPasswordLogin;
    this.editPasswordSignup = editPasswordSignup;
    this.editUsername = editUsername;
    this.imageCheckbox = imageCheckbox;
    this.imageHeader = imageHeader;
    this.listFeature = listFeature;
    this.rootLogin = rootLogin;
    this.rootMain = rootMain;
    this.rootSignup = rootSignup;
    this.rootTerms = rootTerms;
    this.textBirthday = textBirthday;
    this.textIntro = textIntro;
    this.textPolicyTerms = textPolicyTerms;
    this.textTitle = textTitle;
    this.viewHeader = viewHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSigninupBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attach, so the root is returned detached without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSigninupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater uses the parent only for layout params and returns the
    // inflated ConstraintLayout itself. attachToParent then adds it with addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_signinup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSigninupBinding bind(@NonNull View rootView) {
    int id;
    // The 22 checks run in the same order as the fields. Each assigns id before searching, so
    // breaking out of this labelled block leaves id naming the first child that was not found.
    // Every lookup searches the children of rootView and their subtrees but never rootView itself,
    // so the root's own id cannot satisfy any check.
    missingId: {
      id = R.id.button_go_login;
      GeneralButton buttonGoLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoLogin == null) {
        break missingId;
      }

      id = R.id.button_go_signup;
      GeneralButton buttonGoSignup = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoSignup == null) {
        break missingId;
      }

      id = R.id.button_login;
      GeneralButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_signup;
      GeneralButton buttonSignup = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignup == null) {
        break missingId;
      }

      id = R.id.edit_confirm_password;
      AppCompatEditText editConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edit_email_login;
      AppCompatEditText editEmailLogin = ViewBindings.findChildViewById(rootView, id);
      if (editEmailLogin == null) {
        break missingId;
      }

      id = R.id.edit_email_signup;
      AppCompatEditText editEmailSignup = ViewBindings.findChildViewById(rootView, id);
      if (editEmailSignup == null) {
        break missingId;
      }

      id = R.id.edit_password_login;
      AppCompatEditText editPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (editPasswordLogin == null) {
        break missingId;
      }

      id = R.id.edit_password_signup;
      AppCompatEditText editPasswordSignup = ViewBindings.findChildViewById(rootView, id);
      if (editPasswordSignup == null) {
        break missingId;
      }

      id = R.id.edit_username;
      AppCompatEditText editUsername = ViewBindings.findChildViewById(rootView, id);
      if (editUsername == null) {
        break missingId;
      }

      id = R.id.image_checkbox;
      AppCompatImageView imageCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (imageCheckbox == null) {
        break missingId;
      }

      id = R.id.image_header;
      SimpleDraweeView imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      id = R.id.list_feature;
      RecyclerView listFeature = ViewBindings.findChildViewById(rootView, id);
      if (listFeature == null) {
        break missingId;
      }

      // A descendant search, so this id is found wherever it sits under the root, including inside
      // rootMain or another section.
      id = R.id.root_login;
      ConstraintLayout rootLogin = ViewBindings.findChildViewById(rootView, id);
      if (rootLogin == null) {
        break missingId;
      }

      id = R.id.root_main;
      ConstraintLayout rootMain = ViewBindings.findChildViewById(rootView, id);
      if (rootMain == null) {
        break missingId;
      }

      id = R.id.root_signup;
      ConstraintLayout rootSignup = ViewBindings.findChildViewById(rootView, id);
      if (rootSignup == null) {
        break missingId;
      }

      id = R.id.root_terms;
      ConstraintLayout rootTerms = ViewBindings.findChildViewById(rootView, id);
      if (rootTerms == null) {
        break missingId;
      }

      id = R.id.text_birthday;
      AppCompatTextView textBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textBirthday == null) {
        break missingId;
      }

      id = R.id.text_intro;
      AppCompatTextView textIntro = ViewBindings.findChildViewById(rootView, id);
      if (textIntro == null) {
        break missingId;
      }

      id = R.id.text_policy_terms;
      AppCompatTextView textPolicyTerms = ViewBindings.findChildViewById(rootView, id);
      if (textPolicyTerms == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.view_header;
      ShapeableImageView viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      // Here the cast of the root comes only after all 22 lookups. A root of the wrong type passes
      // every check and then fails at this point with ClassCastException instead of the
      // missing-view error.
      return new DialogSigninupBinding((ConstraintLayout) rootView, buttonGoLogin, buttonGoSignup,
          buttonLogin, buttonSignup, editConfirmPassword, editEmailLogin, editEmailSignup,
          editPasswordLogin, editPasswordSignup, editUsername, imageCheckbox, imageHeader,
          listFeature, rootLogin, rootMain, rootSignup, rootTerms, textBirthday, textIntro,
          textPolicyTerms, textTitle, viewHeader);
    }
    // Example: if the layout lacks text_birthday, the first 17 checks pass and the 18th breaks out
    // with id set to R.id.text_birthday. The message carries that id's resource name, and
    // text_intro through view_header are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
