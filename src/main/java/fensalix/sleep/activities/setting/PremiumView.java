/*
 * Shows the premium purchase screen: a price line, an unlock button that starts a purchase through
 * PremiumBilling, and a list of features from FeatureItem. On attach, the view asks billing for
 * the price, starts billing, wires up the clicks and registers for theme changes. On detach it
 * unregisters and stops billing, so attach and detach calls come in pairs. Purchase results arrive
 * through onActivityResult and go to billing. updatePriceText switches the labels between the
 * locked and unlocked states using the SF data manager's premium flag.
 */
package fensalix.sleep.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import fensalix.sleep.R;
import fensalix.sleep.activities.common.ActivityResultHandler;
import fensalix.sleep.activities.common.AlertDialogBuilder;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.PremiumBilling;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.analytics.AnalyticsEvent;
import fensalix.sleep.tools.analytics.AnalyticsTracker;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class PremiumView extends YFView implements ActivityResultHandler, ThemeAware {
    private ImageView backButton;
    private TextView titleView;
    private TextView priceView;
    private TextView restoreButton;
    private TextView unlockTextView;
    private TextView unlockedTextView;
    private TextView featureTitleView;
    private FrameLayout unlockButton;

    private SFDataManager sfDataManager;
    private FeatureAdapter featureAdapter;
    private List<FeatureItem> features;
    private LayoutInflater inflater;
    private PremiumBilling billing;

    {
        // Runs per instance before the constructor body; FeatureAdapter reads features for its
        // item count and rows, so the list has to exist before the RecyclerView binds.
        sfDataManager = CoreDataManager.getSfDataManager();
        featureAdapter = new FeatureAdapter();
        features = FeatureItem.getAll();
        billing = new PremiumBilling();
    }

    public PremiumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater is kept for FeatureAdapter, which builds every row with it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backButton = (ImageView) findViewById(R.id.premiumview_backbutton);
        titleView = (TextView) findViewById(R.id.premiumview_title);
        priceView = (TextView) findViewById(R.id.premiumview_price);
        restoreButton = (TextView) findViewById(R.id.premiumview_restore);
        unlockButton = (FrameLayout) findViewById(R.id.premiumview_unlockbutton);
        unlockTextView = (TextView) findViewById(R.id.premiumview_unlocktext);
        unlockedTextView = (TextView) findViewById(R.id.premiumview_unlockedtext);
        featureTitleView = (TextView) findViewById(R.id.premiumview_feature_title);

        RecyclerView featureList = (RecyclerView) findViewById(R.id.premiumview_feature_list);
        featureList.setLayoutManager(new LinearLayoutManager(getYFContext(),
                LinearLayoutManager.VERTICAL, false));
        // A vertical, non-reversed linear layout shows the features in the order
        // FeatureItem.getAll returns them.
        featureList.setAdapter(featureAdapter);

        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(touchFeedbackListener);
        restoreButton.setOnTouchListener(touchFeedbackListener);
        unlockButton.setOnTouchListener(touchFeedbackListener);

        TextStyler.style(getYFContext(), titleView, null, Typeface.BOLD, 20);
        TextStyler.style(getYFContext(), priceView, null, Typeface.NORMAL, 24);
        TextStyler.style(getYFContext(), restoreButton, null, Typeface.NORMAL, 18);
        TextStyler.style(getYFContext(), unlockTextView, null, Typeface.NORMAL, 20);
        TextStyler.style(getYFContext(), unlockedTextView, null, Typeface.NORMAL, 14);
        TextStyler.style(getYFContext(), featureTitleView, null, Typeface.NORMAL, 18);

        // The restore action starts hidden, and updatePriceText hides it again whenever the user
        // is premium.
        restoreButton.setVisibility(GONE);
    }

    private Set<Subscription> subscriptions = new HashSet<>();
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If either billing call throws, an error dialog is shown whose action closes the screen
        // through whichever activity type hosts the view; the click wiring below still runs in
        // that case.
        try {
            billing.loadPrice((YFActivity) getYFContext(), new Action1<String>() {
                @Override
                public void call(String s) {
                    updatePriceText(s);
                }
            });
            billing.start((YFActivity) getYFContext());
        } catch (Exception e) {
            new AlertDialogBuilder(getYFContext(), -1, R.string.fail_message_unknown, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (getYFContext() instanceof YFActivity) {
                        ((YFActivity) getYFContext()).onBackPressed();
                    } else if (getYFContext() instanceof YFLActivity) {
                        ((YFLActivity) getYFContext()).onBackPressed();
                    }
                }
            }, null).show();

        }
        subscriptions.add(RxView.clicks(backButton)
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    ((YFActivity) getYFContext()).onBackPressed();
                }
            }));

        // Fills the labels right away with the fallback price; the loadPrice callback replaces it
        // once a price string arrives.
        updatePriceText(null);
        subscriptions.add(RxView.clicks(restoreButton)
            .throttleFirst(200, TimeUnit.MILLISECONDS)
            .filter(new Func1<Void, Boolean>() {
                @Override
                public Boolean call(Void aVoid) {
                    return !sfDataManager.isPremium();
                }
            })
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The dialog's callback refreshes the labels, so a successful restore switches
                    // the view to its unlocked state.
                    new RestoreDialog(getYFContext(), new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            updatePriceText(null);
                        }
                    }).show();
                }
            }));

        // Uses the same throttle and premium filter as restore; each tap that passes starts a
        // purchase and records an analytics event tagged with the google source.
        subscriptions.add(RxView.clicks(unlockButton)
            .throttleFirst(200, TimeUnit.MILLISECONDS)
            .filter(new Func1<Void, Boolean>() {
                @Override
                public Boolean call(Void aVoid) {
                    return !sfDataManager.isPremium();
                }
            })
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    billing.purchase((Activity) getYFContext());
                    AnalyticsTracker.track(AnalyticsEvent.premiumUnlock.withSource("google"));
                }
            }));

        // Registered here and unregistered in onDetachedFromWindow, so the theme listener is only
        // held while the view is attached.
        ThemeManager.register(this);
    }

    /**
     * When premium, the price line shows only the premium label, the button shows the unlocked
     * text at half opacity, and the restore and extra text views are hidden. Otherwise the line is
     * the premium label followed by the price, falling back to the fixed string when the price is
     * null.
     */
    private void updatePriceText(String price) {
        if (sfDataManager.isPremium()) {
            restoreButton.setVisibility(GONE);
            priceView.setText(R.string.premium_label);
            unlockTextView.setText(R.string.premium_unlocked_label);
            unlockButton.setAlpha(0.5f);
            unlockedTextView.setVisibility(GONE);
        } else {
            if (price == null) {
                price = "USD $1.99";
            }
            String priceFormat = String.format(Locale.getDefault(), "%s %s",
                    getYFContext().getString(R.string.premium_label), price);
            priceView.setText(priceFormat);
            unlockTextView.setText(R.string.premium_unlock_action);
        }
    }

    @Override
    public Action1<ThemeColors> getColorListener() {
        return premiumColorListener;
    }

    /**
     * Recolors the six header text views with the theme text color; feature rows are not touched
     * here and take the current theme color when they are bound.
     */
    private Action1<ThemeColors> premiumColorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            titleView.setTextColor(themeColors.getTextColor());
            priceView.setTextColor(themeColors.getTextColor());
            restoreButton.setTextColor(themeColors.getTextColor());
            unlockTextView.setTextColor(themeColors.getTextColor());
            unlockedTextView.setTextColor(themeColors.getTextColor());
            featureTitleView.setTextColor(themeColors.getTextColor());
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.unregister(this);
        billing.stop(getYFContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to billing with no filtering on request code here.
        billing.handleResult(getYFContext(), requestCode, resultCode, data);
    }

    private class FeatureAdapter extends RecyclerView.Adapter<FeatureHolder> {

        @Override
        public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without being attached to the parent, which lets RecyclerView
            // add it itself.
            View view = inflater.inflate(R.layout.listitem_feature, parent, false);
            return new FeatureHolder(view);
        }

        @Override
        public void onBindViewHolder(final FeatureHolder holder, int position) {
            FeatureItem featureItem = features.get(position);
            holder.iconView.setImageResource(featureItem.getIconRes());
            holder.contentView.setText(featureItem.getLabel());
            holder.contentView.setTextColor(ThemeManager.getCurrent().getTextColor());

            // Posting defers the sizing until after a layout pass, because measured height and
            // line count are not yet set when the row is bound.
            holder.contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The row height is the text height plus 22/667 of the screen height, with a
                    // floor of 45/667. On a 1334-pixel-tall screen that is the text plus 44 with a
                    // floor of 90, so 60 pixels of text gives max(104, 90) = 104.
                    holder.root.getLayoutParams().height = Math.max(
                            holder.contentView.getMeasuredHeight() +
                                    ScreenSize.getSize().y * 22/667,
                            ScreenSize.getSize().y * 45/667
                    );
                    // Text that wraps onto several lines pins the icon to the top, with an 11/667
                    // screen-height margin (22 pixels on that screen), instead of keeping its
                    // layout gravity.
                    if (holder.contentView.getLineCount() > 1) {
                        ((LinearLayout.LayoutParams) holder.iconView.getLayoutParams()).gravity = Gravity.TOP;
                        ((LinearLayout.LayoutParams) holder.iconView.getLayoutParams()).topMargin = ScreenSize.getSize().y * 11/667;
                        holder.iconView.requestLayout();
                    }
                    holder.root.requestLayout();
                }
            });
        }

        @Override
        public int getItemCount() {
            return features.size();
        }
    }

    private class FeatureHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView iconView;
        TextView contentView;

        FeatureHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.feature_cell_icon);
            contentView = (TextView) itemView.findViewById(R.id.feature_cell_content);
            // Styling is applied once per holder, so rebinding a recycled row reuses the styled
            // text view.
            TextStyler.style(getYFContext(), contentView, null, Typeface.NORMAL, 18);
        }
    }

    public enum PremiumTier {
        premium,
    }
}
