/*
 * Shows a four-page swipeable walkthrough with a dot indicator, in one of two modes read from the
 * activity's "firstShow" argument each time the view is attached. On first show the title bar is
 * hidden, and the last page offers a start button that clears the walkthrough flag and switches
 * the activity to the onboarding layout. Otherwise the title bar and its back button are shown. On
 * each attach, createPages inflates the pages into pageViews; the pager adapter serves those views
 * and the theme listener recolors them. The subscriptions and theme registration made on attach
 * are released on detach.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.Images;
import fensalix.sleep.tools.CircleIndicator;
import fensalix.sleep.tools.Colors;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

/**
 * Walk-through view
 */
public class WalkthroughView extends YFView implements ThemeAware {

    /* Variables */
    private List<View> pageViews = new ArrayList<>();   // Array of pages views
    /**
     * Holds the Rx subscriptions made while attached; each one is unsubscribed in
     * onDetachedFromWindow.
     */
    private Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Read from the activity arguments on every attach and defaults to false. It decides whether
     * the title bar is visible, how the last page is laid out and what the start button does.
     */
    private boolean firstShow;
    /**
     * Points at the start button on the last page. It stays null until createPages has run.
     */
    private FrameLayout startButton;

    /* Views */
    private View titleContainer;
    private TextView titleText;
    private ImageView backButton;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    /* Constructor */
    public WalkthroughView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views
        titleContainer = findViewById(R.id.walkthrough_titleview);
        titleText = (TextView) findViewById(R.id.walkthrough_title);
        backButton = (ImageView) findViewById(R.id.walkthrough_backbutton);
        viewPager = (ViewPager) findViewById(R.id.walkthrough_viewpager);
        indicator = (CircleIndicator) findViewById(R.id.walkthrough_indicator);

        // Styles
        TextStyler.applyStyle(getYFContext(), titleText, null, Typeface.NORMAL, 20);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // On Show
        firstShow = ((YFActivity) getYFContext()).getArguments().getBoolean("firstShow", false);
        // Pages must be built before the adapter is set and before startButton is used a few lines
        // below, because createPages is what assigns startButton.
        createPages();
        viewPager.setAdapter(new WalkthroughPagerAdapter());
        indicator.setViewPager(viewPager);
        startButton.setOnTouchListener(new TouchFeedbackListener());
        startButton.setOnClickListener(clickListener);
        indicator.setColors(Colors.INDICATOR, Color.BLACK);
        // INVISIBLE rather than GONE keeps the title bar's space in the layout, so the pager sits
        // in the same place in both modes.
        titleContainer.setVisibility(firstShow? View.INVISIBLE : View.VISIBLE);
        // Only the non-first mode wires the back button. throttleFirst passes only the first click
        // in each 100 ms window, so a quick double tap calls onBackPressed once.
        if (!firstShow) subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(backButton)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((YFActivity) getYFContext()).onBackPressed();
                    }
                }));
        // Registered after createPages, so colors delivered through getThemeAction can reach all
        // four pages.
        ThemeManager.register(this);
    }

    @Override
    public Action1<ThemeColors> getThemeAction() {
        // Returns the single themeListener field, which recolors both the chrome and every page.
        return themeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // On Hide
        for (Subscription subscription : subscriptions) {
            // This cancels the back-button click subscription when attach created one; in
            // first-show mode attach adds nothing here.
            subscription.unsubscribe();
        }
        // Matches the register call made in onAttachedToWindow.
        ThemeManager.unregister(this);
    }

    /* Start Button Click Listener */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On first show, the walkthrough flag is cleared and the onboarding layout replaces
            // this view, with fromWalkthrough set to true in its arguments. Otherwise the button
            // behaves like back.
            if (firstShow) {
                CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromWalkthrough", true);
                ((YFActivity) getYFContext()).changeView(R.layout.activity_onboarding, bundle, true, false);
            } else {
                ((YFActivity) getYFContext()).onBackPressed();
            }
        }
    };

    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            ((YFActivity) getYFContext()).setActivityColor(colors.getActivityColor());
            backButton.setColorFilter(colors.getIconColor());
            titleText.setTextColor(colors.getTextColor());
            for (View view : pageViews) {
                TextView topText = (TextView) view.findViewById(R.id.walkthrough_toptext);
                TextView bottomText = (TextView) view.findViewById(R.id.walkthrough_bottomtext);
                // This local shadows the startButton field and refers to each page's own button.
                // The button is recolored even on the first three pages, where it stays GONE.
                FrameLayout startButton = (FrameLayout) view.findViewById(R.id.walkthrough_startbutton);
                TextView startText = (TextView) view.findViewById(R.id.walkthrough_starttext);
                topText.setTextColor(colors.getTextColor());
                bottomText.setTextColor(colors.getTextColor());
                startButton.setBackgroundResource(colors.getButtonBackground());
                startText.setTextColor(colors.getTextColor());
            }
        }
    };

    /* Pager Adapter */
    private class WalkthroughPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count is the size of pageViews, which is four after one createPages run.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are prebuilt views, not fresh inflations. Each is added to the container here
            // and must be removed in destroyItem before it can be added again, because a view
            // cannot have two parents.
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }
    }

    /* Create pages */
    private void createPages() {
        LayoutInflater inflater = (LayoutInflater) getYFContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Four pages are built. Images.WALKTHROUGH_IMAGES must hold at least four entries, since
        // it is indexed by i.
        for (int i = 0; i < 4; i++) {
            // Inflated without a parent, so the XML root's layout attributes are not applied; the
            // pager supplies layout params when instantiateItem adds the view.
            View view = inflater.inflate(R.layout.listitem_walkthrough, null);

            TextView topText = (TextView) view.findViewById(R.id.walkthrough_toptext);
            TextView bottomText = (TextView) view.findViewById(R.id.walkthrough_bottomtext);
            LinearLayout root = (LinearLayout) view.findViewById(R.id.walkthrough_bottomtextroot);
            FrameLayout startButton = (FrameLayout) view.findViewById(R.id.walkthrough_startbutton);
            TextView startText = (TextView) view.findViewById(R.id.walkthrough_starttext);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.walkthrough_image);

            // Page text is styled with the application context, while the title in onFinishInflate
            // uses the view's own context.
            TextStyler.applyStyle(SleepApp.getAppContext(), topText, null, Typeface.NORMAL, 20);
            TextStyler.applyStyle(SleepApp.getAppContext(), bottomText, null, Typeface.NORMAL, 16);
            TextStyler.applyStyle(SleepApp.getAppContext(), startText, null, Typeface.NORMAL, 24);
            // Each page loads its image by resource URI, with page i taking the i-th walkthrough
            // image.
            imageView.setImageURI(UriUtil.getUriForResourceId(Images.WALKTHROUGH_IMAGES[i]));

            switch (i) {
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
                // On the last page, first show hides the bottom text and its root and shows the
                // start button; otherwise the visibility is reversed. For example, firstShow true
                // gives GONE, GONE, VISIBLE.
                case 3:
                    topText.setText(R.string.walkthrough_title_4);
                    bottomText.setText(R.string.walkthrough_content_4);
                    bottomText.setVisibility(firstShow? View.GONE : View.VISIBLE);
                    root.setVisibility(firstShow? View.GONE : View.VISIBLE);
                    startButton.setVisibility(firstShow? View.VISIBLE : View.GONE);
                    startText.setText(R.string.start);
                    // Stored in the field so that onAttachedToWindow can attach the touch feedback
                    // and click listener to this page's button.
                    this.startButton = startButton;
                    break;
                default:
                    break;
            }

            pageViews.add(view);
        }
    }
}
