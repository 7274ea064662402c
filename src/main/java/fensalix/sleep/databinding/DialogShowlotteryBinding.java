/*
 * Binds the dialog_showlottery layout, whose root is a LinearLayout, into final typed fields for
 * its button, three text views and an image. inflate builds the tree and passes it to bind. bind
 * checks each required child by id in order and constructs the binding only when all are present;
 * container aliases the root. Otherwise it throws a NullPointerException carrying the resource
 * name of the first missing id.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogShowlotteryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Despite its name, this field holds the GeneralButton found under showlottery_buttontext, not a
   * text view.
   */
  @NonNull
  public final GeneralButton buttonText;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final ImageView lotteryImage;

  @NonNull
  public final AppCompatTextView lotteryNumber;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView title;

  private DialogShowlotteryBinding(@NonNull LinearLayout rootView,
      @NonNull GeneralButton buttonText, @NonNull AppCompatTextView description,
      @NonNull ImageView lotteryImage, @NonNull AppCompatTextView lotteryNumber,
      @NonNull LinearLayout container, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.buttonText = buttonText;
    this.description = description;
    this.lotteryImage = lotteryImage;
    this.lotteryNumber = lotteryNumber;
    this.container = container;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShowlotteryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is inflated without parent layout params and
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShowlotteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned tree's root is the inflated LinearLayout. A
    // true attachToParent then adds it through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_showlottery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShowlotteryBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its id. A null result breaks out of this block with id still
    // pointing at the failing child, and no later child is searched.
    missingId: {
      id = R.id.showlottery_buttontext;
      GeneralButton buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.showlottery_description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.showlottery_lotteryimage;
      ImageView lotteryImage = ViewBindings.findChildViewById(rootView, id);
      if (lotteryImage == null) {
        break missingId;
      }

      id = R.id.showlottery_lotterynumber;
      AppCompatTextView lotteryNumber = ViewBindings.findChildViewById(rootView, id);
      if (lotteryNumber == null) {
        break missingId;
      }

      // Cast rather than looked up, because the container is the root; a root of another type
      // throws ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.showlottery_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogShowlotteryBinding((LinearLayout) rootView, buttonText, description,
          lotteryImage, lotteryNumber, container, title);
    }
    // Example: if showlottery_lotteryimage is absent, the button and description checks pass and
    // the image check breaks out. The message ends with that id's resource name, and lotterynumber
    // and title are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
