/*
 * Shows the replies of one feedback item in a list and lets the user post a new reply. onCreate
 * reads the project, user, token and feedback ids from the launching Intent and styles the header,
 * back button and floating button from the YFFBConfig singleton. onResume fetches the whole reply
 * list through FbDetailNao and replaces `data`. The floating button opens a ReplyDialog whose send
 * callback posts the text and appends the returned reply to `data`. The inner adapter reads that
 * shared `data` field on every bind, through ReplyVH holders whose styling is fixed when each
 * holder is built.
 */
package fensalix.utils.helpdesk.activities.feedback;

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
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.view.RxView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.utils.helpdesk.models.FbDetailNao;
import fensalix.utils.helpdesk.models.reply.Reply;
import fensalix.utils.helpdesk.models.reply.ReplyModel;
import fensalix.utils.helpdesk.models.reply.ReplyWrapper;
import android.support.v7.widget.DividerItemDecoration;
import fensalix.utils.helpdesk.tools.TextStyle;
import fensalix.utils.helpdesk.tools.YFActivity;
import fensalix.utils.helpdesk.tools.YFProgressDialog;
import fensalix.utils.helpdesk.tools.YFScreen;

/**
 * Feedback item detail activity.
 */
public class FbDetailActivity extends YFActivity {


    private static final String TAG = "FbDetailActivity";
    private RecyclerView recyclerView;
    private FbDetailAdapter fbDetailAdapter;
    /**
     * Backing list for the adapter. reloadReplies swaps in a new list object and addNewReply
     * appends to the current one, so the adapter must always read this field rather than keep its
     * own copy.
     */
    private List<ReplyModel> data;
    private LayoutInflater inflater;

    private YFProgressDialog pd;

    private int projectId;
    private int userId;
    private String authenticateToken;
    private int feedbackId;

    public FbDetailActivity() {
        // Starting with an empty list lets getItemCount return 0 safely before the first reload
        // finishes.
        data = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Fresco.initialize(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        pd = new YFProgressDialog(this);

        // Each id falls back to 1 when its extra is absent, while a missing token stays null
        // because getStringExtra returns null.
        projectId = getIntent().getIntExtra("project_id", 1);
        userId = getIntent().getIntExtra("user_id", 1);
        authenticateToken = getIntent().getStringExtra("authenticate_token");
        feedbackId = getIntent().getIntExtra("feedback_id", 1);


        // background image's resource id is set
        int resId = YFFBConfig.getInstance().getBackgroundResId();
        // The background is applied only for a positive resource id. Otherwise the layout keeps
        // its own background.
        if (resId > 0){
            LinearLayout rootview = (LinearLayout) findViewById(R.id.feedback_rootview);
            rootview.setBackgroundResource(resId);
        }


        recyclerView = (RecyclerView) findViewById(R.id.feedback_recyclerview);
        fbDetailAdapter = new FbDetailAdapter();

        // The divider decoration is optional and is controlled only by the config flag.
        if (YFFBConfig.getInstance().isShowFbDetailDivider())
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fbDetailAdapter);


        TextView title = (TextView) findViewById(R.id.feedback_title);
        ImageView backButton = (ImageView) findViewById(R.id.feedback_backbutton);

        title.setText(YFFBConfig.getInstance().getNaviTitle());
        title.setTextColor(YFFBConfig.getInstance().getNaviTitleColor());
        TextStyle.setFont(this, title, YFFBConfig.getInstance().getNaviTitleFont(), YFFBConfig.getInstance().getNaviTitleTf(), YFFBConfig.getInstance().getNaviTitleSize());
        backButton.setImageBitmap(YFFBConfig.getInstance().getBackImage());
        backButton.setColorFilter(YFFBConfig.getInstance().getBackTintColor());


        // The click subscription goes into the same `subscriptions` collection as the network
        // calls.
        subscriptions.add(
                RxView.clicks(backButton)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                finish();
                            }
                        }));

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.feedback_fab);
		fab.setColorNormal(YFFBConfig.getInstance().getFabNormalColor());
		fab.setColorPressed(YFFBConfig.getInstance().getFabTapColor());
		fab.setIcon(YFFBConfig.getInstance().getFabIconResId());

		subscriptions.add(RxView.clicks(fab)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        addNewReply();
                    }
                }));

    }





    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate, so every return to the foreground
        // pulls a fresh copy from the server, including the first start.
        reloadReplies();
    }



    private void reloadReplies(){
        // The progress dialog shown here is dismissed in onError or onNext, never in onCompleted,
        // so every outcome must pass through one of those two paths.
        pd.show();
        subscriptions.add(FbDetailNao.getAllReplies(projectId, userId, authenticateToken, feedbackId)
                .subscribe(new Subscriber<Response<List<ReplyModel>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pd.dismiss();
                        Toast.makeText(FbDetailActivity.this, R.string.fail_message_unknown, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<List<ReplyModel>> response) {

                        if (response.isSuccessful()){
                            // A successful response replaces the whole list, so a full
                            // notifyDataSetChanged is used. An unsuccessful HTTP response leaves
                            // the old list in place and only dismisses the dialog.
                            data = response.body();
                            fbDetailAdapter.notifyDataSetChanged();
                        }
                        pd.dismiss();
                    }
                }));
    }




    private void addNewReply(){

        // The callback is handed to ReplyDialog and receives the text the user entered. Each call
        // starts its own post request with the same ids and token that were read in onCreate.
        Action1<String> send_pressed = new Action1<String>() {
            @Override
            public void call(String content) {
                pd.show();

                // The reply body is wrapped together with the project, user and token, while
                // feedbackId is passed separately.
                subscriptions.add(FbDetailNao.postNewReply(feedbackId, new ReplyWrapper(projectId, userId, authenticateToken, new Reply(content)))
                        .subscribe(new Subscriber<Response<ReplyModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                pd.dismiss();
                                Toast.makeText(FbDetailActivity.this, R.string.fail_message_unknown, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Response<ReplyModel> replyResp) {

                                if (replyResp.isSuccessful()){
                                    // Add new reply to data list.
                                    data.add(replyResp.body());
                                    // The new reply is appended at the end, so its index is size
                                    // minus one. For example, with 3 replies already shown, it
                                    // lands at position 3 and only that row is inserted.
                                    fbDetailAdapter.notifyItemInserted(data.size() - 1);
                                }
                                pd.dismiss();
                            }
                        }));
            }
        };

        final ReplyDialog replyDialog = new ReplyDialog(this, R.style.customer_dialog, send_pressed);
        // With this setting, a touch outside the dialog does not dismiss it, so typed text is not
        // lost by accident.
        replyDialog.setCanceledOnTouchOutside(false);
        replyDialog.show();
    }




    /**
     * Holds the per-row views. All config-driven styling is applied once here, which leaves
     * onBindViewHolder to set only per-reply content.
     */
    private class ReplyVH extends RecyclerView.ViewHolder{

        private SimpleDraweeView authorAvatar;
        private TextView authorName;
        private TextView postTime;
        private TextView content;

        private ReplyVH(View view) {
            super(view);

            View topMargin = view.findViewById(R.id.cell_reply_topmargin);
            View contentMargin = view.findViewById(R.id.cell_reply_content_topmargin);
            View bottomMargin = view.findViewById(R.id.cell_reply_bottommargin);
            FrameLayout avatarRoot = (FrameLayout) view.findViewById(R.id.cell_reply_author_avatar);
            // The avatar view is built in code and placed inside the FrameLayout from the row
            // layout, so its Fresco hierarchy can be set before it is attached.
            authorAvatar = new SimpleDraweeView(FbDetailActivity.this);
            authorName = (TextView) view.findViewById(R.id.cell_reply_author_name);
            postTime = (TextView) view.findViewById(R.id.cell_reply_post_time);
            content = (TextView) view.findViewById(R.id.cell_reply_content_textview);

            // LinkMovementMethod makes links in the reply text respond to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());

            authorAvatar.setAdjustViewBounds(true);

            // The placeholder shows while the image loads and whenever no URI is set. The image
            // fades in over 300 ms and is cropped to a circle.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(R.drawable.default_avatar)
                    .setRoundingParams(RoundingParams.asCircle())
                    .build();

            authorAvatar.setHierarchy(hierarchy);
            avatarRoot.addView(authorAvatar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            // Each spacer's height scales with screen height at 10/667 of it, using integer
            // division. For example, a 1334 px screen gives 20 px, and a 1280 px screen gives
            // 12800/667 = 19 px.
            topMargin.getLayoutParams().height = YFScreen.screenSize(getApplicationContext()).y * 10 / 667;
            contentMargin.getLayoutParams().height = YFScreen.screenSize(getApplicationContext()).y * 10 / 667;
            bottomMargin.getLayoutParams().height = YFScreen.screenSize(getApplicationContext()).y * 10 / 667;


            authorName.setTextColor(YFFBConfig.getInstance().getRpTitleColor());
            postTime.setTextColor(YFFBConfig.getInstance().getRpTsColor());
            content.setTextColor(YFFBConfig.getInstance().getReplyColor());

            TextStyle.setFont(view.getContext(), authorName, YFFBConfig.getInstance().getRpTitleFont(), YFFBConfig.getInstance().getRpTitleTf(), YFFBConfig.getInstance().getRpTitleSize());
            TextStyle.setFont(view.getContext(), postTime, YFFBConfig.getInstance().getRpTsFont(), YFFBConfig.getInstance().getRpTsTf(), YFFBConfig.getInstance().getRpTsSize());
            TextStyle.setFont(view.getContext(), content, YFFBConfig.getInstance().getReplyFont(), YFFBConfig.getInstance().getReplyTf(), YFFBConfig.getInstance().getReplySize());


        }
    }

    private class FbDetailAdapter extends RecyclerView.Adapter<ReplyVH>{

        @Override
        public ReplyVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new ReplyVH(inflater.inflate(R.layout.cell_reply, parent, false));
        }

        @Override
        public void onBindViewHolder(ReplyVH holder, int position) {

            ReplyModel reply = data.get(position);

            String url = reply.getAuthor_avatar();
            // A null or empty URL sets a null URI. This clears any avatar left over from a
            // recycled holder and falls back to the placeholder.
            if (url != null && !url.equals("")){
                holder.authorAvatar.setImageURI(Uri.parse(reply.getAuthor_avatar()));
            } else {
                holder.authorAvatar.setImageURI((Uri) null);
            }

            holder.authorName.setText(reply.getAuthor_name());



            // When the configured pattern is null or empty, the text from updated_at's toString is
            // shown as is.
            String tsFormat = YFFBConfig.getInstance().getTsFormat();
            String ts = reply.getUpdated_at().toString();


            if (tsFormat != null && !tsFormat.equals("")){
                // A non-empty pattern is applied with the device's default locale, and a new
                // formatter is made on each bind.
                SimpleDateFormat sdf = new SimpleDateFormat(tsFormat, Locale.getDefault());
                ts = sdf.format(reply.getUpdated_at());
            }

            holder.postTime.setText(ts);
            holder.content.setText(reply.getContent());
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list `data` currently holds, so it tracks both a reload
            // and an appended reply.
            return data.size();
        }
    }

}
