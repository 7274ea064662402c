/*
 * Runs the walkthrough screen, a pager of four pages that are all built up front and served by an
 * inner adapter. The intent's firstShow extra sets the last page's content, whether the title bar
 * shows, what back does and what the start button does. On a first show, the start button clears
 * the walkthrough flag and opens onboarding. Otherwise a back button subscription finishes the
 * screen, and onDestroy disposes that subscription.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.constants.Constants;
import fensalix.sleep.tools.CircleIndicator;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;

public class WalkthroghActivity extends YFActivity {
    private View rootView;
    private TextView titleView;
    private ImageView backButton;
    private ViewPager viewPager;
    private FrameLayout startButton;

    private LayoutInflater inflater;

    /**
     * Read from the intent in onCreate before buildPages, since the last page's content depends on
     * it.
     */
    private boolean firstShow;

    /**
     * Built once in buildPages and reused by the pager adapter for the life of the activity.
     */
    private List<View> pages = new ArrayList<>();

    private Set<Disposable> disposables = new HashSet<>();

    /**
     * Fills four pages from one layout by index, so Constants.walkthroughImages needs at least
     * four entries. The pages are inflated without a parent because the adapter adds them to the
     * pager itself.
     */
    private void buildPages(){
        for(int i = 0; i < 4; i++) {
            View pageRoot = inflater.inflate(R.layout.listitem_walkthrough, null);
            TextView topText = pageRoot.findViewById(R.id.walkthrough_toptext);
            TextView bottomText = pageRoot.findViewById(R.id.walkthrough_bottomtext);
            LinearLayout bottomTextRoot = pageRoot.findViewById(R.id.walkthrough_bottomtextroot);
            FrameLayout startButton = pageRoot.findViewById(R.id.walkthrough_startbutton);
            TextView startText = pageRoot.findViewById(R.id.walkthrough_starttext);
            SimpleDraweeView vectorImage = pageRoot.findViewById(R.id.walkthrough_image);


            vectorImage.setImageURI(UriUtil.a(Constants.walkthroughImages[i]));

            switch(i){
                case 0:
                    topText.setText(R.string.walkthrough_title_1);
                    bottomText.setText(R.string.walkthrough_content_1);
                    bottomText.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    break;
                case 1:
                    topText.setText(R.string.walkthrough_title_2);
                    bottomText.setText(R.string.walkthrough_content_2);
                    bottomText.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    break;
                case 2:
                    topText.setText(R.string.walkthrough_title_3);
                    bottomText.setText(R.string.walkthrough_content_3);
                    bottomText.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    break;
                case 3:
                    topText.setText(R.string.walkthrough_title_4);
                    bottomText.setText(R.string.walkthrough_content_4);
                    // On a first show, the last page hides its text and shows the start button.
                    // Otherwise it shows the text and keeps the start button hidden.
                    bottomText.setVisibility(firstShow ? View.GONE : View.VISIBLE);
                    bottomTextRoot.setVisibility(firstShow ? View.GONE : View.VISIBLE);
                    startButton.setVisibility(firstShow ? View.VISIBLE : View.GONE);
                    startText.setText(R.string.start);
                    // This is the only place the field is set, so onCreate must call buildPages
                    // before it attaches listeners to startButton.
                    this.startButton = startButton;
                    break;
            }

            TextStyle.applyStyle(this, topText, YFFonts.REGULAR, 20, scaledSize(315, 80));
            TextStyle.applyStyle(this, bottomText, YFFonts.REGULAR, 16, scaledSize(315, 80));
            TextStyle.applyStyle(this, startText, YFFonts.REGULAR, 24, scaledSize(120,  40));

            pages.add(pageRoot);
        }
    }

    @Override
    public void onBackPressed() {
        // On a first show, back finishes every activity in the task and then ends the process.
        // Otherwise only this activity finishes.
        if(firstShow) {
            finishAffinity();
            System.exit(0);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Defaults to false, so a launch without the extra gets the title bar and back button.
        firstShow = getIntent().getBooleanExtra("firstShow", false);

        rootView = findViewById(R.id.walkthroughview_root);
        View titleRoot = findViewById(R.id.walkthroughview_titleview);
        titleView = findViewById(R.id.walkthroughview_title);
        backButton = findViewById(R.id.walkthroughview_backbutton);
        viewPager = findViewById(R.id.walkthroughview_viewpager);
        CircleIndicator indicator = findViewById(R.id.walkthroughview_indicator);


        rootView.setBackgroundResource(R.drawable.day_background);
        TextStyle.applyStyle(this, titleView, YFFonts.REGULAR, 20, scaledSize(255, 45));

        // Runs after firstShow is read and before the adapter and startButton are used, since all
        // of these depend on it.
        buildPages();
        viewPager.setAdapter(new WalkthroughPagerAdapter());
        indicator.setViewPager(viewPager);

        //first show
        startButton.setOnTouchListener(new YFTouchListener());
        startButton.setOnClickListener(startClickListener);
        indicator.setIndicatorColors(YFColors.indicator, Color.BLACK);
        // INVISIBLE, not GONE, so the hidden title bar still takes its space and the pager layout
        // stays the same.
        titleRoot.setVisibility(firstShow ? View.INVISIBLE : View.VISIBLE);

        if(!firstShow){
            //shows back button
            backButton.setOnTouchListener(new YFTouchListener());
            // The subscription is kept so onDestroy can dispose it. Its consumer finishes the
            // activity.
            disposables.add(RxView.a(backButton)
                    .b(100L, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .a(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Exception {
                            finish();
                        }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Entries already disposed are skipped, and null entries are tolerated.
        for(Disposable disposable : disposables) {
            if(disposable != null && !disposable.isDisposed())
                disposable.dispose();
        }
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only on a first show does this mark the walkthrough as done and start onboarding
            // with the fromWalkthrough extra. Every click finishes this activity.
            if(firstShow) {
                CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
                Intent intent = new Intent(WalkthroghActivity.this, OnboardingActivity.class);
                intent.putExtra("fromWalkthrough", true);
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * Serves the prebuilt pages, using each view as its own page key, so isViewFromObject compares
     * identity. A page removed in destroyItem is added back unchanged when the user scrolls back
     * to it.
     */
    private class WalkthroughPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = pages.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }
    }
}
