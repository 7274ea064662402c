/*
 * Custom layout for a review prompt that finishes setting itself up once its XML children are
 * inflated. It looks up its child views by id, sizes five spacer frames in proportion to screen
 * height, loads a five-star image and applies custom fonts to the title and message. The three
 * setters then fill in the logo, title and message, and work only after that setup has stored the
 * views in the fields.
 */
package fensalix.utils.streviewbeggar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;

import fensalix.utils.streviewbeggar.util.DisplayUtil;
import fensalix.utils.streviewbeggar.util.FontUtil;

public class STReviewBeggarView extends LinearLayout {

  private SimpleDraweeView logoImage;
  private TextView titleView;
  private TextView messageView;

  /**
   * Two-argument constructor used for XML inflation; the view fields stay null until
   * onFinishInflate runs.
   */
  public STReviewBeggarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The inflated children must include each of these ids with the cast type.
    FrameLayout topMargin = (FrameLayout) findViewById(R.id.reviewbeggarview_topmargin);
    FrameLayout logoBottomMargin = (FrameLayout) findViewById(R.id.reviewbeggarview_logobottommargin);
    FrameLayout rateTopMargin = (FrameLayout) findViewById(R.id.reviewbeggarview_ratetopmargin);
    FrameLayout textsMargin = (FrameLayout) findViewById(R.id.reviewbeggarview_textsmargin);
    FrameLayout bottomMargin = (FrameLayout) findViewById(R.id.reviewbeggarview_bottommargin);
    logoImage = (SimpleDraweeView) findViewById(R.id.reviewbeggarview_applogoimage);
    titleView = (TextView) findViewById(R.id.reviewbeggarview_title);
    messageView = (TextView) findViewById(R.id.reviewbeggarview_message);
    SimpleDraweeView rateImage = (SimpleDraweeView) findViewById(R.id.reviewbeggarview_rateimage);

    // Spacer heights scale against a 667-unit reference height with integer division, e.g. a 1334
    // px tall screen gives 1334 * 20 / 667 = 40 px here and 20 px for each 10/667 spacer below.
    topMargin.getLayoutParams().height = DisplayUtil.getScreenSize(getContext()).y * 20 / 667;
    logoBottomMargin.getLayoutParams().height = DisplayUtil.getScreenSize(getContext()).y * 10 / 667;
    rateTopMargin.getLayoutParams().height = DisplayUtil.getScreenSize(getContext()).y * 10 / 667;
    textsMargin.getLayoutParams().height = DisplayUtil.getScreenSize(getContext()).y * 10 / 667;
    bottomMargin.getLayoutParams().height = DisplayUtil.getScreenSize(getContext()).y * 10 / 667;

    rateImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.five_stars));

    FontUtil.applyFont(getContext(), titleView, "avenir_lt_medium.otf", Typeface.BOLD, 28);
    FontUtil.applyFont(getContext(), messageView, "avenir_lt_light.ttf", Typeface.NORMAL, 18);
  }

  /**
   * The resource id is turned into a URI because the drawee view loads images by URI.
   */
  public void setLogoImageResId(int resId) {
    logoImage.setImageURI(UriUtil.getUriForResourceId(resId));
  }

  public void setTitleString(String title) {
    titleView.setText(title);
  }

  public void setMessageString(String message) {
    messageView.setText(message);
  }

}
