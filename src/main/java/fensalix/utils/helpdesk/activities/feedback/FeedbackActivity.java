package fensalix.utils.helpdesk.activities.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import retrofit2.Response;

import rx.Subscriber;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.utils.helpdesk.models.FeedbackNao;
import fensalix.utils.helpdesk.models.feedback.Feedback;
import fensalix.utils.helpdesk.models.feedback.FeedbackModel;
import fensalix.utils.helpdesk.models.feedback.FeedbackWrapper;
import android.support.v7.widget.DividerItemDecoration;
import fensalix.utils.helpdesk.tools.TextStyle;
import fensalix.utils.helpdesk.tools.YFActivity;
import fensalix.utils.helpdesk.tools.YFProgressDialog;
import fensalix.utils.helpdesk.tools.YFScreen;
import fensalix.yfemptyplaceholder.YFPHConfig;

/**
 * List of feedback activity.
 */
public class FeedbackActivity extends YFActivity {

    /**
     * Lists the user's feedback items with an unread badge per row and shows a placeholder when
     * the list is empty. A tapped row opens FbDetailActivity.
     */
    private static final String TAG = "FeedbackActivity";
    private FrameLayout fbContainer;
    private View placeholder;

    private RecyclerView recyclerView;
    private FeedbackAdapter feedbackAdapter;
    private List<FeedbackModel> data;
    private LayoutInflater inflater;
    private AppPreferences latestReadTimes;

    private YFProgressDialog pd;

    private int projectId;
    private int userId;
    private String authenticateToken;

    /**
     * An empty list lets the adapter report zero rows until the first successful load.
     */
    public FeedbackActivity(){
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // -1 marks a missing extra. reloadFeedback refuses to load while either id is negative or
        // the token is null or empty.
        projectId = getIntent().getIntExtra("project_id", -1);
        userId = getIntent().getIntExtra("user_id", -1);
        authenticateToken = getIntent().getStringExtra("authenticate_token");

        // The placeholder image is a square 15% of the screen width, rounded: a 1080 px wide
        // screen gives 162 px.
        int size = Math.round(YFScreen.screenSize(this).x * 0.15f);

        // The placeholder is built once. reloadFeedback and the add callback attach it to and
        // detach it from the feedback container as the list becomes empty or not.
        placeholder = YFPHConfig.create(this)
                .setTitle(YFFBConfig.getInstance().getPhTitle(), YFFBConfig.getInstance().getPhTitleFont(), YFFBConfig.getInstance().getPhTitleSize(), YFFBConfig.getInstance().getPhTitleColor())
                .setDescription(YFFBConfig.getInstance().getPhDescription(), YFFBConfig.getInstance().getPhDescriptionFont(), YFFBConfig.getInstance().getPhDescriptionSize(), YFFBConfig.getInstance().getPhDescriptionColor())
                .setPlaceholderImage(YFFBConfig.getInstance().getPhImageResId(), new Point(size, size))
                .build(this, fbContainer);


        // Stores, per feedback id, the time in milliseconds the user last opened that item. The
        // badge compares against it.
        latestReadTimes = new AppPreferences(this);
        pd = new YFProgressDialog(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // background image is set
        int bgRes = YFFBConfig.getInstance().getBackgroundResId();
        // Only a positive resource id is applied.
        if (bgRes > 0){
            LinearLayout rootview = (LinearLayout) findViewById(R.id.feedback_rootview);
            rootview.setBackgroundResource(YFFBConfig.getInstance().getBackgroundResId());
        }

        fbContainer = (FrameLayout) findViewById(R.id.feedback_fbcontainer);
        recyclerView = (RecyclerView) findViewById(R.id.feedback_recyclerview);
        feedbackAdapter = new FeedbackAdapter();

        if (YFFBConfig.getInstance().isShowFbDivider())
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(feedbackAdapter);

        TextView title = (TextView) findViewById(R.id.feedback_title);
        ImageView backButton = (ImageView) findViewById(R.id.feedback_backbutton);

        title.setText(YFFBConfig.getInstance().getNaviTitle());
        title.setTextColor(YFFBConfig.getInstance().getNaviTitleColor());
        TextStyle.setFont(this, title, YFFBConfig.getInstance().getNaviTitleFont(), YFFBConfig.getInstance().getNaviTitleTf(), YFFBConfig.getInstance().getNaviTitleSize());
        backButton.setImageBitmap(YFFBConfig.getInstance().getBackImage());
        backButton.setColorFilter(YFFBConfig.getInstance().getBackTintColor());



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
                        addNewFeedback();
                    }
                }));

    }





    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume also rebinds every row after returning from the detail screen, so
        // the read time just stored hides that row's badge.
        reloadFeedback();
    }



    private void reloadFeedback(){

        // Without full session info the request is skipped and only a message is shown. OK has no
        // listener and just closes the dialog.
        if (projectId < 0 || userId < 0 || authenticateToken == null || authenticateToken.equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(R.string.unknown_session_info);
            builder.setPositiveButton(R.string.button_ok, null);
            Dialog dialog = builder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            return;
        }


        pd.show();
        subscriptions.add(FeedbackNao.getAllFeedback(projectId, userId, authenticateToken)
                .subscribe(new Subscriber<Response<List<FeedbackModel>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pd.dismiss();
                        Toast.makeText(FeedbackActivity.this, R.string.fail_message_unknown, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<List<FeedbackModel>> response) {
                        if (response.isSuccessful()){
                            data = response.body();
                            feedbackAdapter.notifyDataSetChanged();

                            // the placeholder may still be attached from an earlier reload
                            fbContainer.removeView(placeholder);
                            if (data.size() <= 0)
                                fbContainer.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        }

                        pd.dismiss();
                    }
                })
        );


    }


    /**
     * Passes the session and the item's id to the detail screen, which reads them to load and post
     * replies.
     */
    public void onFeedbackClick(int position){

        FeedbackModel feedback = data.get(position);

        Intent detail = new Intent(this, FbDetailActivity.class);
        detail.putExtra("tag_index", feedback.getFb_type());
        detail.putExtra("project_id", projectId);
        detail.putExtra("user_id", userId);
        detail.putExtra("authenticate_token", authenticateToken);
        detail.putExtra("feedback_id", feedback.getFeedback_id());


        startActivity(detail);

    }




    /**
     * Add new feedback.
     */
    private void addNewFeedback(){



        Action1<Feedback> sendAction = new Action1<Feedback>() {
            @Override
            public void call(Feedback feedback) {
                pd.show();


                // Device details are attached just before sending. The token travels in the
                // wrapper rather than in the feedback.
                feedback.setupOtherInfos(
                        projectId,
                        userId,
                        Build.VERSION.RELEASE,
                        "Android-" + Build.MANUFACTURER,
                        YFFBConfig.getInstance().getBuildNum());


                subscriptions.add(FeedbackNao.postNewFeedback(new FeedbackWrapper(authenticateToken, feedback))
                        .subscribe(new Subscriber<Response<FeedbackModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                pd.dismiss();
                                Toast.makeText(FeedbackActivity.this, R.string.fail_message_unknown, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Response<FeedbackModel> response) {

                                Log.wtf(TAG, "code : " + response.code());


                                if (response.isSuccessful()){
                                    // New feedback goes to the top of the list.
                                    data.add(0, response.body());
                                    feedbackAdapter.notifyItemInserted(0);

                                    // After a successful add the list holds at least one item, so
                                    // this detaches the placeholder.
                                    if (data.size() <= 0)
                                        fbContainer.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    else
                                        fbContainer.removeView(placeholder);
                                }

                                pd.dismiss();

                            }
                        }));

            }
        };



        final FeedbackDialog feedbackDialog = new FeedbackDialog(this, R.style.customer_dialog, sendAction);
        feedbackDialog.setCanceledOnTouchOutside(false);
        feedbackDialog.show();

    }



    /**
     * One instance serves every row. The row's position comes from the tag set in
     * onBindViewHolder.
     */
    private class FbClickListener implements View.OnClickListener{



        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            FeedbackModel feedback = data.get(position);
            // The key is the feedback id as a decimal string, the same text String.valueOf gives
            // in onBindViewHolder. Both sides must build it the same way, or the badge never
            // clears.
            latestReadTimes.put(""+feedback.getFeedback_id(), System.currentTimeMillis());
            onFeedbackClick(position);
        }
    }









    private class FeedbackVH extends RecyclerView.ViewHolder{

        private View rootview;
        private ImageView tagImage;
        private TextView feedbackTitle;
        private ImageView badge;


        private FeedbackVH(View view) {
            super(view);

            rootview = view.findViewById(R.id.cell_feedback_rootview);
            tagImage = (ImageView) view.findViewById(R.id.cell_feedback_tag_imageview);
            feedbackTitle = (TextView) view.findViewById(R.id.cell_feedback_content_textview);
            badge = (ImageView) view.findViewById(R.id.cell_feedback_badge_imageview);


            feedbackTitle.setTextColor(YFFBConfig.getInstance().getFbTitleColor());

            TextStyle.setFont(view.getContext(), feedbackTitle, YFFBConfig.getInstance().getFbTitleFont(), YFFBConfig.getInstance().getFbTitleTf(), YFFBConfig.getInstance().getFbTitleSize());


            badge.setVisibility(YFFBConfig.getInstance().isBadgeEnabled() ? View.VISIBLE : View.GONE);
            badge.setColorFilter(YFFBConfig.getInstance().getBadgeColor());
        }
    }

    private class FeedbackAdapter extends RecyclerView.Adapter<FeedbackVH>{
        private FbClickListener fbClickListener;

        private FeedbackAdapter(){
            fbClickListener = new FbClickListener();
        }

        @Override
        public FeedbackVH onCreateViewHolder(ViewGroup parent, int viewType) {
            FeedbackVH vh = new FeedbackVH(inflater.inflate(R.layout.cell_feedback, parent, false));
            // Row height is 45/667 of the screen height, rounded: a 1920 px tall screen gives
            // 86400 / 667 = 129.5, so 130 px.
            vh.rootview.getLayoutParams().height = Math.round(45 * YFScreen.screenSize(getApplicationContext()).y / 667.0f);
            vh.rootview.setOnClickListener(fbClickListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(FeedbackVH holder, int position) {
            FeedbackModel feedback = data.get(position);

            holder.rootview.setTag(position);
            // The feedback type selects the tag image from the configured collection.
            holder.tagImage.setImageBitmap(YFFBConfig.getInstance().getFbTypeImages().get(feedback.getFb_type()));
            holder.feedbackTitle.setText(feedback.getContent());




            // find the last "latest" time & last "read" time, if "latest" > "read", show the badge.
            holder.badge.setImageResource(R.drawable.ic_circle);

            // An item never opened reads as 0, so any item with a positive update time shows the
            // badge. The comparison treats updated_at as epoch milliseconds, the unit
            // FbClickListener stores. For example, an item read at 1000 and updated at 1500 shows
            // the badge.
            long prev_time = latestReadTimes.getLong(String.valueOf(feedback.getFeedback_id()), 0L);
            holder.badge.setVisibility(prev_time < feedback.getUpdated_at() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
