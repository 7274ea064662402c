/*
 * Wraps the dialog_forgotpassword_email layout and exposes its title, intro text, email field and
 * submit button as typed fields. inflate builds the tree, and bind finds each child by id in a
 * fixed order. bind either returns a complete binding or throws for the first view it cannot find.
 * rootLayout is the root itself, so getRoot and rootLayout return the same LinearLayout.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogForgotpasswordEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final EditText email;

  @NonNull
  public final AppCompatTextView intro;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final GeneralButton submitButton;

  @NonNull
  public final AppCompatTextView title;

  private DialogForgotpasswordEmailBinding(@NonNull LinearLayout root, @NonNull EditText email,
      @NonNull AppCompatTextView intro, @NonNull LinearLayout rootLayout,
      @NonNull GeneralButton submitButton, @NonNull AppCompatTextView title) {
    this.root = root;
    this.email = email;
    this.intro = intro;
    this.rootLayout = rootLayout;
    this.submitButton = submitButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogForgotpasswordEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the result is detached and the
    // caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForgotpasswordEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the inflater never attaches the view. When attachToParent is
    // true, addView does the attaching, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_forgotpassword_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForgotpasswordEmailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.forgotpassword_email_email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.forgotpassword_email_intro;
      AppCompatTextView intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      // The root is taken from rootView directly rather than searched for; a root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.forgotpassword_email_submit_button;
      GeneralButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.forgotpassword_email_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogForgotpasswordEmailBinding((LinearLayout) rootView, email, intro, rootLayout,
          submitButton, title);
    }
    // This line is reached only through a break, so id holds the last value assigned. For
    // instance, it is forgotpassword_email_submit_button if the email and intro views exist but
    // the button does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
