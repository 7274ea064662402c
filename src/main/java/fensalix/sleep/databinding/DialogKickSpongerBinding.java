/*
 * Wraps the dialog_kick_sponger layout, giving typed access to a RecyclerView list, a hint text
 * and a title. inflate builds the tree, and bind resolves the three children by id. bind returns
 * the binding only when all three are found; otherwise it throws with the resource name of the
 * first missing id.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;

public final class DialogKickSpongerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * The RecyclerView is only located here; this class gives it no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView userList;

  @NonNull
  public final AppCompatTextView hint;

  @NonNull
  public final AppCompatTextView title;

  private DialogKickSpongerBinding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView userList, @NonNull AppCompatTextView hint,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.userList = userList;
    this.hint = hint;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogKickSpongerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKickSpongerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_kick_sponger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKickSpongerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The field is named userList while its id is list_kicked_user, so a search by either name
      // will not turn up the other.
      id = R.id.list_kicked_user;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      id = R.id.text_hint;
      AppCompatTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // three lookups have succeeded.
      return new DialogKickSpongerBinding((ConstraintLayout) rootView, userList, hint, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
