package fensalix.utils.activities.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import f.m;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import rx.l;
import rx.c.b_2;

import fensalix.utils.R;
import fensalix.utils.api.FeedbackApi;
import fensalix.utils.api.models.Feedback;
import fensalix.utils.api.models.FeedbackBody;
import fensalix.utils.api.models.FeedbackRequest;
import fensalix.utils.tools.BaseActivity;
import fensalix.utils.tools.DisplayUtils;
import fensalix.utils.tools.DividerDecoration;
import fensalix.utils.tools.FontUtils;
import fensalix.utils.tools.ProgressHelper;
import fensalix.yfemptyplaceholder.EmptyPlaceholder;

/**
 * Lists the feedback threads for one project and user, marks rows whose thread changed since it
 * was last opened, and opens either a detail screen or a dialog for writing a new entry. Session
 * data comes only from the launching intent.
 */
public class FeedbackActivity extends BaseActivity {

  private FrameLayout fbContainer;
  private RecyclerView recyclerView;
  private FeedbackAdapter adapter;

  private int projectId;
  private int userId;
  private String authToken;

  // Stores, per feedback id, the time the user last opened it.
  private AppPreferences readTimes;

  private List<Feedback> feedbacks = new ArrayList<>();

  private LayoutInflater inflater;
  private ProgressHelper progressHelper;
  private View emptyView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_feedback);
    // Missing extras fall back to -1 and null. loadFeedbacks then refuses to query and shows a
    // dialog instead.
    projectId = getIntent().getIntExtra("project_id", -1);
    userId = getIntent().getIntExtra("user_id", -1);
    authToken = getIntent().getStringExtra("authenticate_token");

    // The placeholder image is a square 15% of the screen width, so a 1080 px wide screen gives
    // 162 x 162 px.
    int dotSize = Math.round(DisplayUtils.getScreenSize(this).x * 0.15f);
    emptyView =
        EmptyPlaceholder.with(this)
            .setTitle(
                FeedbackConfig.getInstance().getEmptyTitle(),
                FeedbackConfig.getInstance().getEmptyTitleColor(),
                FeedbackConfig.getInstance().getEmptyTitleFont(),
                FeedbackConfig.getInstance().getEmptyTitleSize())
            .setMessage(
                FeedbackConfig.getInstance().getEmptyMessage(),
                FeedbackConfig.getInstance().getEmptyMessageColor(),
                FeedbackConfig.getInstance().getEmptyMessageFont(),
                FeedbackConfig.getInstance().getEmptyMessageSize())
            .setImage(
                FeedbackConfig.getInstance().getEmptyImage(),
                new Point(dotSize, dotSize))
            .build(this, fbContainer);

    readTimes = new AppPreferences(this);
    progressHelper = new ProgressHelper(this);
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A configured id of 0 or less keeps the layout's own background.
    if (FeedbackConfig.getInstance().getBackgroundResId() > 0) {
      ((LinearLayout) findViewById(R.id.feedback_rootview))
          .setBackgroundResource(FeedbackConfig.getInstance().getBackgroundResId());
    }
    fbContainer = (FrameLayout) findViewById(R.id.feedback_fbcontainer);
    recyclerView = (RecyclerView) findViewById(R.id.feedback_recyclerview);

    adapter = new FeedbackAdapter();
    if (FeedbackConfig.getInstance().isDividerEnabled())
      recyclerView.a(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    TextView title = (TextView) findViewById(R.id.feedback_title);
    ImageView backButton = (ImageView) findViewById(R.id.feedback_backbutton);
    title.setText(FeedbackConfig.getInstance().getTitle());
    title.setTextColor(FeedbackConfig.getInstance().getTitleColor());
    FontUtils.applyFont(this,
        title,
        FeedbackConfig.getInstance().getTitleFont(),
        FeedbackConfig.getInstance().getTitleFontStyle(),
        FeedbackConfig.getInstance().getTitleTextSize());
    backButton.setImageBitmap(FeedbackConfig.getInstance().getBackButtonImage());
    backButton.setColorFilter(FeedbackConfig.getInstance().getBackButtonColor());
    subscriptions.add(com.c.a.b.a_2.a(backButton)
        .b(new b_2<Void>() {
          @Override
          public void a(Void aVoid) {
            finish();
          }
        }));

    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.feedback_fab);
    fab.setColorNormal(FeedbackConfig.getInstance().getFabColorNormal());
    fab.setColorPressed(FeedbackConfig.getInstance().getFabColorPressed());
    fab.setIcon(FeedbackConfig.getInstance().getFabIcon());
    subscriptions.add(com.c.a.b.a_2.a(fab)
        .b(new b_2<Void>() {
          @Override
          public void a(Void aVoid) {
            showCreateDialog();
          }
        }));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Loading runs on every resume, so coming back from the detail screen refreshes both the list
    // and the badges that depend on readTimes.
    loadFeedbacks();
  }

  private void loadFeedbacks() {
    // An empty token counts as missing, just like null.
    if (projectId < 0 || userId < 0 || authToken == null || authToken.equals("")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
      builder.setMessage(R.string.unknown_session_info);
      builder.setPositiveButton(R.string.button_ok, null);
      Dialog d = builder.create();
      d.show();
      // Touching outside does not close this dialog; the OK button does.
      d.setCanceledOnTouchOutside(false);
      return;
    }

    // Both the error callback and the result handler hide the progress again. j_ does nothing.
    progressHelper.showProgress();
    subscriptions.add(FeedbackApi
        .getFeedbacks(projectId, userId, authToken)
        .b(new l() {
          @Override
          public void j_() {

          }

          @Override
          public void a(Throwable e) {
            progressHelper.hideProgress();
          }

          @Override
          public void a_(Object o) {
            handleFeedbacks((m) o);
          }

          public void handleFeedbacks(m<List<Feedback>> r) {
            if (r.c()) {
              // This replaces the whole list, so every row is rebound rather than updated in
              // place.
              feedbacks = r.d();
              adapter.notifyDataSetChanged();
              // The placeholder is removed before it may be added again. Adding a view that
              // already has a parent throws, while removing a view that is not a child does
              // nothing.
              fbContainer.removeView(emptyView);
              if (feedbacks.size() <= 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
                fbContainer.addView(emptyView, params);
              }
            }
            // Progress is hidden whether or not r.c() holds.
            progressHelper.hideProgress();
          }
        }));
  }

  /**
   * index must be a valid position in feedbacks. The session values and feedback id are passed on
   * so the detail screen can make its own requests.
   */
  public void openFeedback(int index) {
    Feedback feedback = feedbacks.get(index);
    Intent intent = new Intent(FeedbackActivity.this, FbDetailActivity.class);
    intent.putExtra("tag_index", feedback.getTagIndex());
    intent.putExtra("project_id", projectId);
    intent.putExtra("user_id", userId);
    intent.putExtra("authenticate_token", authToken);
    intent.putExtra("feedback_id", feedback.getId());
    startActivity(intent);
  }

  private void showCreateDialog() {
    // The create dialog hands the body to this callback, which fills in the client info and posts
    // it.
    b_2<FeedbackBody> OnSuccess = new b_2<FeedbackBody>() {
      @Override
      public void a(FeedbackBody request) {
        progressHelper.showProgress();
        // The platform string takes the form "Android-" followed by the device manufacturer.
        request.setClientInfo(projectId,
            userId,
            Build.VERSION.RELEASE,
            "Android-" + Build.MANUFACTURER,
            FeedbackConfig.getInstance().getAppVersion());
        subscriptions.add(FeedbackApi.createFeedback(new FeedbackRequest(authToken, request))
            .b(new l() {
              @Override
              public void j_() {

              }

              @Override
              public void a(Throwable e) {
                progressHelper.hideProgress();
              }

              @Override
              public void a_(Object o) {
                handleNewFeedback((m) o);
              }

              private void handleNewFeedback(m<Feedback> r) {
                Log.wtf("FeedbackActivity", "code : " + r.a());
                if (r.c()) {
                  // The new entry goes to the top, paired with notifyItemInserted(0), so only one
                  // row is inserted and the others shift down by one.
                  feedbacks.add(0, r.d());
                  adapter.notifyItemInserted(0);
                  if (feedbacks.size() <= 0) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                    fbContainer.addView(emptyView, params);
                  } else {
                    fbContainer.removeView(emptyView);
                  }
                }
                progressHelper.hideProgress();
              }
            }));
      }
    };
    CreateFeedbackDialog dialog = new CreateFeedbackDialog(this, R.style.customer_dialog, OnSuccess);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * A single instance is shared by all rows. The row position comes from the tag set in
   * onBindViewHolder.
   */
  private class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int index = (int) v.getTag();
      Feedback feedback = feedbacks.get(index);
      // The key is the feedback id as a string, the same key the adapter reads. Storing "now"
      // hides the badge on return unless the thread is updated later.
      readTimes.put("" + feedback.getId(), System.currentTimeMillis());
      openFeedback(index);
    }

  }

  /**
   * Styling is applied once when a holder is created, not on each bind.
   */
  private class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView tagImage;
    private ImageView badgeImage;
    private TextView contentText;

    private FeedbackViewHolder(View itemView) {
      super(itemView);

      rootView = itemView.findViewById(R.id.cell_feedback_rootview);
      tagImage = (ImageView) itemView.findViewById(R.id.cell_feedback_tag_imageview);
      contentText = (TextView) itemView.findViewById(R.id.cell_feedback_content_textview);
      badgeImage = (ImageView) itemView.findViewById(R.id.cell_feedback_badge_imageview);

      contentText.setTextColor(FeedbackConfig.getInstance().getContentTextColor());
      FontUtils.applyFont(itemView.getContext(),
          contentText,
          FeedbackConfig.getInstance().getContentFont(),
          FeedbackConfig.getInstance().getContentFontStyle(),
          FeedbackConfig.getInstance().getContentTextSize());

      badgeImage.setVisibility(FeedbackConfig.getInstance().isBadgeEnabled() ? View.VISIBLE : View.GONE);
      badgeImage.setColorFilter(FeedbackConfig.getInstance().getBadgeColor());
    }

  }

  private class FeedbackAdapter extends RecyclerView.Adapter {

    private ItemClickListener clickListener = new ItemClickListener();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View rootView = inflater.inflate(R.layout.cell_feedback, parent, false);
      FeedbackViewHolder holder = new FeedbackViewHolder(rootView);
      // Row height scales with screen height against a 667 base. A 1334 px tall screen gives 45 *
      // 1334 / 667 = 90 px.
      holder.rootView.getLayoutParams().height =
          Math.round(45 * DisplayUtils.getScreenSize(getApplicationContext()).y / 667f);
      holder.rootView.setOnClickListener(clickListener);
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FeedbackViewHolder contentHolder = (FeedbackViewHolder) holder;

      Feedback feedback = feedbacks.get(position);
      // ItemClickListener reads this tag to find the item.
      contentHolder.rootView.setTag(position);
      // getTagIndex must be a valid index into the configured tag images.
      contentHolder.tagImage.setImageBitmap(FeedbackConfig.getInstance().getTagImages().get(feedback.getTagIndex()));
      contentHolder.contentText.setText(feedback.getContent());
      contentHolder.badgeImage.setImageResource(R.drawable.ic_circle);
      // Show the badge only if the feedback changed after it was last opened.
      long lastRead = readTimes.getLong("" + feedback.getId(), 0);
      // A thread that was never opened reads as 0, so its badge shows whenever getUpdatedAt is
      // positive.
      contentHolder.badgeImage.setVisibility(
          lastRead >= feedback.getUpdatedAt() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
      return feedbacks.size();
    }
  }

}
