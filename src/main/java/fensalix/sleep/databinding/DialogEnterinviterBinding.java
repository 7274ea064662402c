/*
 * Binds the enter-inviter dialog, a LinearLayout with a title, a plain EditText for the code and a
 * submit button. inflate loads R.layout.dialog_enterinviter and passes the root to bind. bind
 * finds the three children by id, keeps the root as enterinviterRoot and returns one instance.
 * Otherwise it throws a NullPointerException naming the first missing id.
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

public final class DialogEnterinviterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A framework EditText rather than an AppCompatEditText, so any EditText subclass in the layout
   * satisfies the cast in bind.
   */
  @NonNull
  public final EditText enterinviterCode;

  @NonNull
  public final LinearLayout enterinviterRoot;

  @NonNull
  public final GeneralButton enterinviterSubmitbutton;

  @NonNull
  public final AppCompatTextView enterinviterTitle;

  private DialogEnterinviterBinding(@NonNull LinearLayout rootView,
      @NonNull EditText enterinviterCode, @NonNull LinearLayout enterinviterRoot,
      @NonNull GeneralButton enterinviterSubmitbutton,
      @NonNull AppCompatTextView enterinviterTitle) {
    this.rootView = rootView;
    this.enterinviterCode = enterinviterCode;
    this.enterinviterRoot = enterinviterRoot;
    this.enterinviterSubmitbutton = enterinviterSubmitbutton;
    this.enterinviterTitle = enterinviterTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterinviterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterinviterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. attachToParent set to true needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.dialog_enterinviter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterinviterBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // The order is the code lookup, then the root cast, then submitbutton and title. A
    // non-LinearLayout root is therefore detected after the code lookup succeeds but before the
    // other two run.
    missingId: {
      id = R.id.enterinviter_code;
      EditText enterinviterCode = ViewBindings.findChildViewById(rootView, id);
      if (enterinviterCode == null) {
        break missingId;
      }

      LinearLayout enterinviterRoot = (LinearLayout) rootView;

      id = R.id.enterinviter_submitbutton;
      GeneralButton enterinviterSubmitbutton = ViewBindings.findChildViewById(rootView, id);
      if (enterinviterSubmitbutton == null) {
        break missingId;
      }

      id = R.id.enterinviter_title;
      AppCompatTextView enterinviterTitle = ViewBindings.findChildViewById(rootView, id);
      if (enterinviterTitle == null) {
        break missingId;
      }

      return new DialogEnterinviterBinding((LinearLayout) rootView, enterinviterCode,
          enterinviterRoot, enterinviterSubmitbutton, enterinviterTitle);
    }
    // Reached only by break, so id names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
