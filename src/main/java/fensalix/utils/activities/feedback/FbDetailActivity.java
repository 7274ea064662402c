/*
 * Shows the replies to one feedback thread and lets the user post a new reply. onCreate reads the
 * project, user, token and feedback ids from the intent. It then applies FeedbackConfig styling to
 * the title, back button, floating button and list, and sets up a RecyclerView whose adapter reads
 * the replies field directly. onResume reloads the thread through FeedbackApi.getReplies, and the
 * floating button opens FeedbackDialog, whose text is sent through FeedbackApi.postReply. A
 * LoadingIndicator runs around each request and is stopped on both the onNext and onError paths.
 */
package fensalix.utils.activities.feedback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.f.b_2;
import com.facebook.drawee.f.e_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.getbase.floatingactionbutton.FloatingActionButton;

import f.m;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.functions.Action1;

import fensalix.utils.R;
import fensalix.utils.api.FeedbackApi;
import fensalix.utils.api.models.Reply;
import fensalix.utils.api.models.ReplyContent;
import fensalix.utils.api.models.ReplyRequest;
import fensalix.utils.tools.BaseActivity;
import fensalix.utils.tools.DividerDecoration;
import fensalix.utils.tools.FontStyler;
import fensalix.utils.tools.LoadingIndicator;
import fensalix.utils.tools.ScreenUtils;

public class FbDetailActivity extends BaseActivity {
    /* Variables */
    private int projectId;
    private int userId;
    private String authToken;
    private int feedbackId;
    private LayoutInflater inflater;
    private List<Reply> replies = new ArrayList<>();
    private FeedbackReplyAdapter adapter;

    /* View variables */
    private RecyclerView recyclerView;

    /* Loader */
    private LoadingIndicator loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Runs before any reply holder creates its SimpleDraweeView avatar.
        Fresco.initialize(this);

        // Initialization
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = new LoadingIndicator(this);

        // Load intent extras
        projectId = getIntent().getIntExtra("project_id", 1);
        userId = getIntent().getIntExtra("user_id", 1);
        authToken = getIntent().getStringExtra("authenticate_token");
        feedbackId = getIntent().getIntExtra("feedback_id", 1);
        int bgRes = FeedbackConfig.getInstance().getBackgroundResource();
        // The configured background replaces the layout's own only when the resource id is
        // positive.
        if (bgRes > 0) {
            LinearLayout root = (LinearLayout) findViewById(R.id.feedback_rootview);
            root.setBackgroundResource(bgRes);
        }

        // Views
        recyclerView = (RecyclerView) findViewById(R.id.feedback_recyclerview);
        adapter = new FeedbackReplyAdapter();
        if (FeedbackConfig.getInstance().isDividerEnabled()) recyclerView.a(new DividerDecoration(this, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached while replies is still empty; rows arrive once onResume loads
        // them.
        recyclerView.setAdapter(adapter);

        TextView titleText = (TextView) findViewById(R.id.feedback_title);
        ImageView backButton = (ImageView) findViewById(R.id.feedback_backbutton);
        titleText.setText(FeedbackConfig.getInstance().getTitle());
        titleText.setTextColor(FeedbackConfig.getInstance().getTitleColor());
        FontStyler.applyStyle(this, titleText, FeedbackConfig.getInstance().getTitleFont(),
                FeedbackConfig.getInstance().getTitleTextStyle(), FeedbackConfig.getInstance().getTitleTextSize());
        backButton.setImageBitmap(FeedbackConfig.getInstance().getBackButtonImage());
        backButton.setColorFilter(FeedbackConfig.getInstance().getBackButtonColor());
        // Each event from this stream finishes the activity. The subscription is kept in
        // subscriptions.
        subscriptions.add(com.c.a.b.a_2.a(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        }));

        // Create and customize dialog fab button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.feedback_fab);
        fab.setColorNormal(FeedbackConfig.getInstance().getFabColorNormal());
        fab.setColorPressed(FeedbackConfig.getInstance().getFabColorPressed());
        fab.setIcon(FeedbackConfig.getInstance().getFabIcon());
        // Each event from the floating button opens a new reply dialog.
        subscriptions.add(com.c.a.b.a_2.a(fab).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showReplyDialog();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the thread is fetched again
        // each time the activity returns to the front.
        loadFeedback();
    }

    /* Load feedback from server */
    private void loadFeedback() {
        // Started before the request; both onNext and onError below stop it.
        loader.startLoading();
        subscriptions.add(FeedbackApi.getReplies(projectId, userId, authToken, feedbackId)
                .subscribe(new Subscriber<m<List<Reply>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(m<List<Reply>> response) {
                        if (response.c()) {
                            // The field is replaced rather than merged. Because the adapter reads
                            // replies on every call, notifyDataSetChanged rebinds every row from
                            // the new list.
                            replies = response.d();
                            adapter.notifyDataSetChanged();
                        }
                        // Stopped even when response.c() is false, so the loader does not stay up
                        // after any response.
                        loader.stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loader.stopLoading();
                    }
                }));
    }

    /* Pop up dialog to write reply */
    private void showReplyDialog() {
        // Called by the dialog with the entered text; each call starts one postReply request with
        // the ids from the intent.
        Action1<String> listener = new Action1<String>() {
            @Override
            public void call(String text) {
                loader.startLoading();
                subscriptions.add(FeedbackApi.postReply(feedbackId,
                        new ReplyRequest(projectId, userId, authToken, new ReplyContent(text)))
                        .subscribe(new Subscriber<m<Reply>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(m<Reply> response) {
                                if (response.c()) {
                                    // The new reply is appended, so its position is size minus
                                    // one. With 3 replies shown, the add makes the size 4 and row
                                    // 3 is inserted.
                                    replies.add(response.d());
                                    adapter.notifyItemInserted(replies.size()-1);
                                }
                                loader.stopLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                loader.stopLoading();
                            }
                        }));
            }
        };
        // A new dialog is created on each tap, with the customer_dialog style and the listener
        // above.
        FeedbackDialog dialog = new FeedbackDialog(this, R.style.customer_dialog, listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class FeedbackReplyHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView authorView;
        private TextView timeView;
        private TextView contentView;

        private FeedbackReplyHolder(View itemView) {
            super(itemView);
            View topMargin = itemView.findViewById(R.id.cell_reply_topmargin);
            View contentTopMargin = itemView.findViewById(R.id.cell_reply_content_topmargin);
            View bottomMargin = itemView.findViewById(R.id.cell_reply_bottommargin);
            FrameLayout avatarContainer = (FrameLayout) itemView.findViewById(R.id.cell_reply_author_avatar);
            // The avatar view is built in code and placed in the avatarContainer frame. It fills
            // the frame's width, its height follows the content, and adjustViewBounds lets its
            // bounds follow the image's aspect ratio.
            avatarView = new SimpleDraweeView(FbDetailActivity.this);
            authorView = (TextView) itemView.findViewById(R.id.cell_reply_author_name);
            timeView = (TextView) itemView.findViewById(R.id.cell_reply_post_time);
            contentView = (TextView) itemView.findViewById(R.id.cell_reply_content_textview);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

            avatarView.setAdjustViewBounds(true);
            avatarView.setHierarchy(new b_2(getResources())
                    .a(300)
                    .b(R.drawable.default_avatar)
                    .a(e_2.e())
                    .s());
            avatarContainer.addView(avatarView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            // Each spacer is 10/667 of the screen height, computed in integer math. A 1334 px tall
            // screen gives 1334*10/667 = 20 px, and a 1920 px one gives 19200/667 = 28 px after
            // truncation.
            topMargin.getLayoutParams().height = ScreenUtils.getScreenSize(getApplicationContext())
                    .y*10/667;
            contentTopMargin.getLayoutParams().height = ScreenUtils.getScreenSize(getApplicationContext())
                    .y*10/667;
            bottomMargin.getLayoutParams().height = ScreenUtils.getScreenSize(getApplicationContext())
                    .y*10/667;
            // Colors and fonts are read from FeedbackConfig only when a holder is created, so a
            // later config change reaches only holders created after it.
            authorView.setTextColor(FeedbackConfig.getInstance().getAuthorColor());
            timeView.setTextColor(FeedbackConfig.getInstance().getTimeColor());
            contentView.setTextColor(FeedbackConfig.getInstance().getContentColor());
            FontStyler.applyStyle(itemView.getContext(), authorView, FeedbackConfig.getInstance().getAuthorFont(),
                    FeedbackConfig.getInstance().getAuthorTextStyle(), FeedbackConfig.getInstance().getAuthorTextSize());
            FontStyler.applyStyle(itemView.getContext(), timeView, FeedbackConfig.getInstance().getTimeFont(),
                    FeedbackConfig.getInstance().getTimeTextStyle(), FeedbackConfig.getInstance().getTimeTextSize());
            FontStyler.applyStyle(itemView.getContext(), contentView, FeedbackConfig.getInstance().getContentFont(),
                    FeedbackConfig.getInstance().getContentTextStyle(), FeedbackConfig.getInstance().getContentTextSize());
        }
    }

    private class FeedbackReplyAdapter extends RecyclerView.Adapter<FeedbackReplyHolder> {
        @Override
        public int getItemCount() {
            return replies.size();
        }

        @Override
        public FeedbackReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it, so the row keeps cell_reply's
            // layout params and RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.cell_reply, parent, false);
            return new FeedbackReplyHolder(view);
        }

        @Override
        public void onBindViewHolder(FeedbackReplyHolder holder, int position) {
            Reply reply = replies.get(position);
            String avatarUrl = reply.getAvatarUrl();
            // A null or empty URL resets the avatar view to its placeholder.
            if (avatarUrl!=null && !avatarUrl.equals("")) {
                holder.avatarView.setImageURI(Uri.parse(reply.getAvatarUrl()));
            } else {
                holder.avatarView.setImageURI((Uri) null);
            }
            holder.authorView.setText(reply.getAuthorName());

            // If the pattern is null or empty, the time shows createdAt's own toString. Otherwise
            // a new SimpleDateFormat in the default locale formats it, and an invalid pattern
            // makes that constructor throw IllegalArgumentException.
            String pattern = FeedbackConfig.getInstance().getDateFormat();
            // toString runs on every bind, before the pattern check, so getCreatedAt must not
            // return null.
            String text = reply.getCreatedAt().toString();
            if (pattern!=null && !pattern.equals("")) {
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
                text = formatter.format(reply.getCreatedAt());
            }
            holder.timeView.setText(text);

            // The LinkMovementMethod set in the holder lets link spans in this text respond to
            // taps.
            holder.contentView.setText(reply.getContent());
        }
    }
}
