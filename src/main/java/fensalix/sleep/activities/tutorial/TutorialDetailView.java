/*
 * Shows one of two tutorial sequences as swipeable pages, chosen by the "pageIdx" argument the
 * hosting activity supplies. onFinishInflate looks up the header, pager and indicator.
 * onAttachedToWindow then inflates every page into the shared pages list, hands that list to an
 * adapter that adds and removes those same views, and subscribes to back clicks and theme changes.
 * onDetachedFromWindow undoes this by ending the subscriptions, dropping the adapter, clearing
 * Fresco's memory caches and unregistering from the theme manager.
 */
package fensalix.sleep.activities.tutorial;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.jakewharton.rxbinding.view.RxView;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.constants.TutorialContent;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.CircleIndicator;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class TutorialDetailView extends YFView implements ThemeAware {
    private TextView titleView;
    private ImageView backButton;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    /**
     * A value of 1 selects the basic tutorial (7 pages) and 2 the coin tutorial (4 pages); any
     * other value leaves the pager empty.
     */
    private int pageIndex;
    private LayoutInflater inflater;
    /**
     * Rebuilt on each attach; the adapter hands out these exact View instances, and the theme
     * listener recolors them in place.
     */
    private List<View> pages = new ArrayList<>();

    /**
     * Holds the click subscriptions made in onAttachedToWindow so that onDetachedFromWindow can
     * end them.
     */
    private Set<Subscription> subscriptions = new HashSet<>();

    public TutorialDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) getYFContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tutorialdetail_title);
        backButton = (ImageView) findViewById(R.id.tutorialdetail_backbutton);
        viewPager = (ViewPager) findViewById(R.id.tutorialdetail_viewpager);
        indicator = (CircleIndicator) findViewById(R.id.tutorialdetail_indicator);

        TextStyler.style(getYFContext(), titleView, null, 0, 20);
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        // This only gives visual touch feedback; the back action itself comes from the RxView
        // click subscription made on attach.
        backButton.setOnTouchListener(touchFeedbackListener);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A missing argument falls back to 1, so the basic tutorial is shown by default.
        pageIndex = ((YFActivity) getYFContext()).getArguments().getInt("pageIdx", 1);

        // Without this, a second attach would append another full set, e.g. 14 basic pages instead
        // of 7.
        pages.clear();

        switch (pageIndex) {
            case 1:
                titleView.setText(R.string.tutorial_basic_title);
                // i indexes the parallel arrays basicTopTexts, basicBottomTexts and
                // basicImageUrls, so each must hold at least 7 entries.
                for (int i = 0; i < 7; i++) {
                    // Inflated without a parent; the adapter adds the view to the pager only when
                    // that position is instantiated.
                    View tutorialPage = inflater.inflate(R.layout.listitem_tutorialdetail, null);
                    TextView pageTopText = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_page_toptext);
                    TextView pageBottomText = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_page_bottext);
                    TextView bottomButton = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_bottombutton);
                    SimpleDraweeView pageImage = (SimpleDraweeView) tutorialPage.findViewById(R.id.tutorialdetail_page_image);
                    pageTopText.setText(TutorialContent.basicTopTexts[i]);
                    pageBottomText.setText(TutorialContent.basicBottomTexts[i]);
                    BitmapLoader.load(pageImage, UriUtil.getUriForResourceId(TutorialContent.basicImageUrls[i]));
                    // Only the fifth page shows the underlined link button
                    if(i == 4){
                        // OR-ing keeps the button's existing paint flags and only adds
                        // underlining.
                        bottomButton.setPaintFlags(bottomButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        bottomButton.setVisibility(VISIBLE);
                    }else{
                        bottomButton.setVisibility(GONE);
                    }
                    TextStyler.style(getYFContext(), pageTopText, null, 0, 20);
                    TextStyler.style(getYFContext(), pageBottomText, null, 0, 16);
                    TextStyler.style(getYFContext(), bottomButton, null, 0, 16);
                    // Every basic page gets this listener, but the button is GONE on all pages
                    // except index 4, so only that page can trigger it.
                    bottomButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((YFActivity) getYFContext()).showView(R.layout.activity_shakingdifficulty, null, false, false);
                        }
                    });
                    pages.add(tutorialPage);
                }
                break;
            case 2:
                titleView.setText(R.string.tutorial_coin_title);
                // The coin arrays must hold at least 4 entries each.
                for (int i = 0; i < 4; i++) {
                    View tutorialPage = inflater.inflate(R.layout.listitem_tutorialdetail, null);
                    TextView pageTopText = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_page_toptext);
                    TextView pageBottomText = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_page_bottext);
                    TextView bottomButton = (TextView) tutorialPage.findViewById(R.id.tutorialdetail_bottombutton);
                    SimpleDraweeView pageImage = (SimpleDraweeView) tutorialPage.findViewById(R.id.tutorialdetail_page_image);
                    pageTopText.setText(TutorialContent.coinTopTexts[i]);
                    pageBottomText.setText(TutorialContent.coinBottomTexts[i]);
                    // Coin pages never show the bottom button, and no click listener is attached
                    // to it.
                    bottomButton.setVisibility(GONE);
                    pageImage.setImageURI(UriUtil.getUriForResourceId(TutorialContent.coinImageUrls[i]));
                    TextStyler.style(getYFContext(), pageTopText, null, 0, 20);
                    TextStyler.style(getYFContext(), pageBottomText, null, 0, 16);
                    pages.add(tutorialPage);
                }
                break;
            // An unknown index leaves the title unchanged and gives the pager an adapter with zero
            // pages.
            default:
                break;
        }

        viewPager.setAdapter(new DetailPagerAdapter());
        // The indicator is bound only when there is more than one page, which holds for both
        // tutorials but not for the empty default case.
        if (pages.size() > 1) {
            indicator.setViewPager(viewPager);
        }
        subscriptions.add(RxView.clicks(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ((YFActivity) getYFContext()).onBackPressed();
            }
        }));

        // Registered after the pages exist, because the color listener walks the pages list.
        ThemeManager.register(this);
    }

    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for(Subscription subscription : subscriptions){
            subscription.unsubscribe();
        }
        // Releasing the adapter and clearing Fresco's in-memory caches keeps the tutorial images
        // from being held after the screen is gone.
        viewPager.setAdapter(null);
        Fresco.getImagePipeline().clearMemoryCaches();
        ThemeManager.unregister(this);
    }

    private class DetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, which isViewFromObject then matches by
            // identity.
            View pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed only from the pager; it stays in pages so it can be added again
            // when the user swipes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Applies the icon color to the back button and the text color to the title and to each page's
     * top and bottom text. The bottom link button is not recolored.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            backButton.setColorFilter(colors.getIconColor());
            titleView.setTextColor(colors.getTextColor());
            for(View page : pages){
                TextView topText = (TextView) page.findViewById(R.id.tutorialdetail_page_toptext);
                TextView bottomText = (TextView) page.findViewById(R.id.tutorialdetail_page_bottext);
                topText.setTextColor(colors.getTextColor());
                bottomText.setTextColor(colors.getTextColor());
            }
        }
    };
}
