/*
 * Binds the circle coachmark dialog layout, whose root is a LinearLayout holding a title, a
 * description and an OK button. inflate builds the tree from R.layout.dialog_circle_coachmark and
 * passes its root to bind. bind finds the three children by id, takes the root itself as
 * circlecoachmarkdialogRoot and returns them all in one instance. A missing child raises a
 * NullPointerException naming its resource.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogCircleCoachmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView circlecoachmarkdialogDescription;

  @NonNull
  public final GeneralButton circlecoachmarkdialogOkbutton;

  /**
   * Same object as rootView and as the value getRoot returns.
   */
  @NonNull
  public final LinearLayout circlecoachmarkdialogRoot;

  @NonNull
  public final AppCompatTextView circlecoachmarkdialogTitle;

  private DialogCircleCoachmarkBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView circlecoachmarkdialogDescription,
      @NonNull GeneralButton circlecoachmarkdialogOkbutton,
      @NonNull LinearLayout circlecoachmarkdialogRoot,
      @NonNull AppCompatTextView circlecoachmarkdialogTitle) {
    this.rootView = rootView;
    this.circlecoachmarkdialogDescription = circlecoachmarkdialogDescription;
    this.circlecoachmarkdialogOkbutton = circlecoachmarkdialogOkbutton;
    this.circlecoachmarkdialogRoot = circlecoachmarkdialogRoot;
    this.circlecoachmarkdialogTitle = circlecoachmarkdialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCircleCoachmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCircleCoachmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. attachToParent decides separately whether the root
    // is added, and it needs a non-null parent when true.
    View root = inflater.inflate(R.layout.dialog_circle_coachmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCircleCoachmarkBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // Checks description, then okbutton, then title. If two are absent, the earlier one in this
    // order is the one named in the exception.
    missingId: {
      id = R.id.circlecoachmarkdialog_description;
      AppCompatTextView circlecoachmarkdialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (circlecoachmarkdialogDescription == null) {
        break missingId;
      }

      id = R.id.circlecoachmarkdialog_okbutton;
      GeneralButton circlecoachmarkdialogOkbutton = ViewBindings.findChildViewById(rootView, id);
      if (circlecoachmarkdialogOkbutton == null) {
        break missingId;
      }

      // Cast without any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before the title lookup runs.
      LinearLayout circlecoachmarkdialogRoot = (LinearLayout) rootView;

      id = R.id.circlecoachmarkdialog_title;
      AppCompatTextView circlecoachmarkdialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (circlecoachmarkdialogTitle == null) {
        break missingId;
      }

      return new DialogCircleCoachmarkBinding((LinearLayout) rootView,
          circlecoachmarkdialogDescription, circlecoachmarkdialogOkbutton, circlecoachmarkdialogRoot,
          circlecoachmarkdialogTitle);
    }
    // Only reached by break, so id is always the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
