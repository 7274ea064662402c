/*
 * Holds typed references to the seven required children of a sign-in layout whose root is a
 * ConstraintLayout. The constructor is private, so the static bind method is the only way to build
 * an instance. bind searches the given root for each child, and only when every one is present
 * does it call the constructor, which stores them in final fields. getRoot hands back the same
 * root that was passed to bind, and callers reach the children through the public fields.
 */
package fensalix.sleep.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class IncludeSigninupSigninBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
   * rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout rootEmail;

  @NonNull
  public final LinearLayout rootPassword;

  @NonNull
  public final LinearLayout rootTitle;

  @NonNull
  public final EditText signinviewEmail;

  @NonNull
  public final EditText signinviewPassword;

  @NonNull
  public final GeneralButton signinviewSigninButton;

  @NonNull
  public final TextView signinviewTitle;

  private IncludeSigninupSigninBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout rootEmail, @NonNull LinearLayout rootPassword,
      @NonNull LinearLayout rootTitle, @NonNull EditText signinviewEmail,
      @NonNull EditText signinviewPassword, @NonNull GeneralButton signinviewSigninButton,
      @NonNull TextView signinviewTitle) {
    this.rootView = rootView;
    this.rootEmail = rootEmail;
    this.rootPassword = rootPassword;
    this.rootTitle = rootTitle;
    this.signinviewEmail = signinviewEmail;
    this.signinviewPassword = signinviewPassword;
    this.signinviewSigninButton = signinviewSigninButton;
    this.signinviewTitle = signinviewTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each required child in a fixed order. id always holds the last id tried, so the
   * exception names the first missing view, e.g. "Missing required view with ID:
   * fensalix.sleep:id/root_email".
   */
  @NonNull
  public static IncludeSigninupSigninBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after the block can still read the id whose
    // lookup failed.
    int id;
    missingId: {
      id = R.id.root_email;
      // findChildViewById returns null when no view with this id is found, and the break then
      // leaves the block at once, so later lookups are skipped. The view's type is inferred from
      // the local variable.
      LinearLayout rootEmail = ViewBindings.findChildViewById(rootView, id);
      if (rootEmail == null) {
        break missingId;
      }

      id = R.id.root_password;
      LinearLayout rootPassword = ViewBindings.findChildViewById(rootView, id);
      if (rootPassword == null) {
        break missingId;
      }

      id = R.id.root_title;
      LinearLayout rootTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootTitle == null) {
        break missingId;
      }

      id = R.id.signinview_email;
      EditText signinviewEmail = ViewBindings.findChildViewById(rootView, id);
      if (signinviewEmail == null) {
        break missingId;
      }

      id = R.id.signinview_password;
      EditText signinviewPassword = ViewBindings.findChildViewById(rootView, id);
      if (signinviewPassword == null) {
        break missingId;
      }

      id = R.id.signinview_signin_button;
      GeneralButton signinviewSigninButton = ViewBindings.findChildViewById(rootView, id);
      if (signinviewSigninButton == null) {
        break missingId;
      }

      id = R.id.signinview_title;
      TextView signinviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (signinviewTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all seven lookups succeed. A root of any
      // other type fails here with ClassCastException, not with the missing-view message.
      return new IncludeSigninupSigninBinding((ConstraintLayout) rootView, rootEmail, rootPassword,
          rootTitle, signinviewEmail, signinviewPassword, signinviewSigninButton, signinviewTitle);
    }
    // Only a break reaches this point, because the block's last statement returns. getResourceName
    // turns the numeric id into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
