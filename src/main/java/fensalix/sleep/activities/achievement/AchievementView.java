/*
 * Shows the user's achievements as a three-column badge grid, with an optional header for one
 * unclaimed event achievement. Attaching to the window registers for theme colours, loads bitmaps,
 * wires the back button and calls loadAchievements, which fetches the list and splits it between
 * the header and the grid adapter. Clicking a badge or the header opens an AchievementDialog; its
 * callback marks the item claimed and refreshes the grid. One dialog is kept and reused while it
 * shows the same achievement. Detaching recycles the bitmaps, cancels every stored subscription
 * and unregisters from theme updates, so the next attach loads them again.
 */
package fensalix.sleep.activities.achievement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFProgressView;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.api.AchievementService;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.Colors;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.dialog.LoadingDialog;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.yfemptyplaceholder.YFPHConfig;

public class AchievementView extends YFView implements ThemeAware {

    private ImageView backButton;
    private TextView titleView;
    private FrameLayout placeholderRoot;
    private GridViewWithHeaderAndFooter gridView;
    private View headerView;
    private TextView eventTitleView, eventDurationView, eventDescriptionView;
    private SimpleDraweeView headerImage;
    private YFProgressView progressView;

    private SFDataManager sfDataManager;
    private SUDataManager suDataManager;
    private LoadingDialog progressDialog;
    private AchievementDialog dialog;
    private Achievement featuredAchievement;
    private Bitmap badgeBitmap;
    /**
     * Resource id of the header badge, kept so that onAttachedToWindow can reload badgeBitmap
     * after onDetachedFromWindow has recycled it.
     */
    private int badgeDrawable;
    /**
     * Grid contents only; the featured event achievement is held apart in featuredAchievement and
     * is not in this list.
     */
    private List<Achievement> achievements;

    /**
     * Badge bitmaps keyed by achievement id, so scrolling does not reload a bitmap for every row;
     * entries that were recycled are reloaded in getView.
     */
    private WeakHashMap<Integer, Bitmap> badgeCache;
    private LayoutInflater inflater;
    private GridAdapter adapter;
    private ItemClickListener itemClickListener;
    private Bitmap unlockedBadge;
    private View emptyView;

    /**
     * Every Rx subscription started by this view, so that onDetachedFromWindow can cancel them all
     * in one pass.
     */
    private Set<Subscription> subscriptions;

    /**
     * Applied by ThemeManager while this view is registered (between attach and detach); it tints
     * only the title text and the back icon.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            titleView.setTextColor(themeColors.getTextColor());
            backButton.setColorFilter(themeColors.getIconColor());
        }
    };

    public AchievementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfDataManager = CoreDataManager.getSfDataManager();
        suDataManager = CoreDataManager.getSuDataManager();
        achievements = new ArrayList<>();
        badgeCache = new WeakHashMap<>();
        adapter = new GridAdapter();
        subscriptions = new HashSet<>();
        itemClickListener = new ItemClickListener();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog is built once here and then shown or dismissed by loadAchievements and
        // onDetachedFromWindow.
        progressDialog = new LoadingDialog.Builder(context).setSize(100).setColor(Color.WHITE).build();
        // The event header is inflated without a parent, so it can be attached later as a grid
        // header view.
        headerView = inflater.inflate(R.layout.layout_achievement_eventheader, null);
        View root = headerView.findViewById(R.id.event_header_root);
        eventTitleView = (TextView) headerView.findViewById(R.id.event_header_title);
        eventDurationView = (TextView) headerView.findViewById(R.id.event_header_duration);
        eventDescriptionView = (TextView) headerView.findViewById(R.id.event_header_description);
        progressView = (YFProgressView) headerView.findViewById(R.id.event_header_progress);
        // Header height follows the screen width through two integer ratios; for a width of 1080,
        // 1080*335/375 = 964, and 964*335/355 = 909 pixels.
        root.getLayoutParams().height = ScreenSize.getSize().x * 335 / 375 * 335 / 355;
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.event_header_image);
        TextStyler.apply(context, eventTitleView, "avenir_next_lt_regular.otf", Typeface.BOLD, 26);
        TextStyler.apply(context, eventDurationView, null, Typeface.NORMAL, 14);
        TextStyler.apply(context, eventDescriptionView, null, Typeface.NORMAL, 14);
        // The header is only attached to the grid when featuredAchievement is non-null, so a click
        // here always has an achievement to show.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog yet: create one for the featured achievement.
                if (dialog == null) {
                    dialog = new AchievementDialog(
                        getYFContext(),
                        featuredAchievement,
                        new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                featuredAchievement.setStatus(AchievementStatus.claimed.name());
                                adapter.notifyDataSetChanged();
                                gridView.setSelection(0);
                            }
                        }
                    );
                } else if (dialog.getAchievementId() != featuredAchievement.getId()) {
                    dialog.dismiss();
                    dialog = new AchievementDialog(
                        getYFContext(),
                        featuredAchievement,
                        new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                featuredAchievement.setStatus(AchievementStatus.claimed.name());
                                adapter.notifyDataSetChanged();
                                // Selecting position 0 scrolls back to the top, where the header
                                // sits.
                                gridView.setSelection(0);
                            }
                        }
                    );
                }
                dialog.show();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (ImageView) findViewById(R.id.achievementview_backbutton);
        titleView = (TextView) findViewById(R.id.achievementview_title);
        placeholderRoot = (FrameLayout) findViewById(R.id.achievementview_placeholderroot);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.achievementview_gridview);
        // Column width and row spacing scale with screen width from a 375-wide base; for a width
        // of 1080, space = 21600/375 = 57 and size = 91800/375 = 244 pixels.
        int space = ScreenSize.getSize().x * 20 / 375;
        int size = ScreenSize.getSize().x * 85 / 375;
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setColumnWidth(size);
        gridView.setVerticalSpacing(space);
        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(touchListener);
        TextStyler.apply(getYFContext(), titleView, null, Typeface.BOLD, 20);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.register(this);
        // Loaded on every attach because onDetachedFromWindow recycles it.
        unlockedBadge = BitmapLoader.load(getYFContext(), R.drawable.achievement_unlocked_mark, 1);
        // If the header badge was recycled by an earlier detach, reload it from the stored
        // resource id and hand the fresh bitmap to the progress view.
        if (badgeBitmap != null && badgeBitmap.isRecycled()) {
            badgeBitmap = BitmapLoader.load(getYFContext(), badgeDrawable, 1);
            progressView.setImage(badgeBitmap);
        }
        // Redraw the grid so its rows pick up the newly loaded bitmaps.
        adapter.notifyDataSetChanged();
        subscriptions.add(
            RxView.clicks(backButton)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((YFActivity) getYFContext()).onBackPressed();
                    }
                })
        );
        // Runs on every attach, so returning to this view fetches the list again.
        loadAchievements();
    }

    /**
     * Loads the list only for premium users with a positive user id; any other case shows a
     * placeholder with the matching message instead.
     */
    private void loadAchievements() {
        if (sfDataManager.isPremium()) {
            if (suDataManager.getUserId() > 0) {
                // The loading dialog stays up until onNext or onError dismisses it.
                progressDialog.show();
                subscriptions.add(AchievementService.getAchievements(false)
                    .subscribe(new Subscriber<Response<List<Achievement>>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            showPlaceholder(e.toString());
                        }

                        @Override
                        public void onNext(Response<List<Achievement>> response) {
                            // A successful response with a null body leaves the current grid and
                            // header as they were.
                            if (response.isSuccessful()) {
                                List<Achievement> list = response.body();
                                if (list != null) {
                                    achievements.clear();
                                    featuredAchievement = null;
                                    // Reset the header, featured item and any open dialog before
                                    // rebuilding, so stale data from an earlier load does not
                                    // remain.
                                    gridView.removeHeaderView(headerView);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    // Set when any item in the response is unlocked, including
                                    // event items that are not displayed, and stored on
                                    // suDataManager after the loop.
                                    boolean hasNew = false;
                                    SparseArray<EventType> array = EventType.getAllEvents();
                                    for (Achievement achievement : list) {
                                        // Ids found in the EventType table are event achievements;
                                        // any other id goes straight into the grid. An event
                                        // achievement is listed only while its event is ongoing or
                                        // it has some progress; otherwise it is dropped.
                                        int index = array.indexOfKey(achievement.getId());
                                        if (index >= 0) {
                                            EventType eInfo = array.valueAt(index);
                                            if (eInfo != null) {
                                                if (eInfo.isInTime() || achievement.getProgress() > 0) {
                                                    // Claimed event achievements go into the grid like
                                                    // ordinary ones.
                                                    if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.claimed.name())) {
                                                        achievements.add(achievement);
                                                    } else {
                                                        // An unclaimed event achievement is shown in the header instead of the grid
                                                        eventTitleView.setText(eInfo.getTitleResId());
                                                        // When several unclaimed event achievements qualify,
                                                        // each one overwrites the header, so the last one in
                                                        // the response is the one shown.
                                                        eventDurationView.setText(getContext().getString(R.string.event_time_description, eInfo.getTimeIntervalString()));
                                                        eventDescriptionView.setText(eInfo.getDescriptionResId());
                                                        headerImage.setImageURI(UriUtil.getUriForResourceId(eInfo.getHeaderResId()));
                                                        // The badge resource is found by name from the
                                                        // event's achievement id padded to two digits; an id
                                                        // of 7 gives achievement_badge_07, and 123 gives
                                                        // achievement_badge_123.
                                                        int drawable = getResources().getIdentifier(
                                                            String.format(Locale.ENGLISH, "achievement_badge_%02d", eInfo.getAchievementId()),
                                                            "drawable",
                                                            getYFContext().getPackageName()
                                                        );
                                                        badgeBitmap = BitmapLoader.load(getYFContext(), drawable, 1);
                                                        badgeDrawable = drawable;
                                                        progressView.setColors("#5FB3D3", "#66FFFFFF")
                                                            .setImage(badgeBitmap)
                                                            .setAnimated(false)
                                                            .setProgress(achievement.getGoal(), achievement.getProgress());
                                                        featuredAchievement = achievement;
                                                    }
                                                }
                                            }
                                        } else {
                                            achievements.add(achievement);
                                        }
                                        if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.unlocked.name())) {
                                            hasNew = true;
                                        }
                                    }
                                    if (featuredAchievement != null) {
                                        // The header may still have a parent from an earlier load,
                                        // and it must be detached from that parent before it can
                                        // be added again.
                                        if (headerView.getParent() != null) {
                                            ((ViewGroup) headerView.getParent()).removeView(headerView);
                                        }
                                        gridView.addHeaderView(headerView);
                                    }
                                    // The adapter is set after the header is added, so the header
                                    // appears above the badges.
                                    gridView.setAdapter(adapter);
                                    suDataManager.setHasUnlockedAchievement(hasNew);
                                }
                            } else {
                                // For an HTTP error, the status code alone is shown as the
                                // placeholder text.
                                showPlaceholder(String.valueOf(response.code()));
                            }
                            // This is the subscriber's own unsubscribe, ending this request's
                            // subscription after its single response.
                            unsubscribe();
                            progressDialog.dismiss();
                        }
                    }));
            } else {
                showPlaceholder(getYFContext().getString(R.string.fail_message_authenticate));
            }
        } else {
            showPlaceholder(getYFContext().getString(R.string.need_premium_content));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRecycled checks guard against recycling the same bitmap twice across repeated
        // detaches.
        if (unlockedBadge != null && !unlockedBadge.isRecycled()) unlockedBadge.recycle();
        if (badgeBitmap != null && !badgeBitmap.isRecycled()) badgeBitmap.recycle();
        // Cancels the back-button stream and any request still running, so no callback touches
        // this view after it leaves the window.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        progressDialog.dismiss();
        ThemeManager.unregister(this);
    }

    /**
     * Builds a full-size placeholder showing the message and adds it to placeholderRoot above the
     * grid area.
     */
    private void showPlaceholder(String message) {
        emptyView = YFPHConfig.create(getYFContext())
            .setTitle(message, "avenir_lt_ultralight.otf", 18, Colors.PLACEHOLDER_TEXT)
            .build((Activity) getYFContext(), placeholderRoot);
        placeholderRoot.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return achievements.size();
        }

        @Override
        public Object getItem(int position) {
            return achievements.get(position);
        }

        /**
         * Ids are positions, so they change whenever the list is rebuilt.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; new ones are inflated without a parent and sized by
            // the grid.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_achievement, null);
            }
            ImageView badge = (ImageView) convertView.findViewById(R.id.listitem_achievement_badge);
            ImageView unlocked = (ImageView) convertView.findViewById(R.id.listitem_achievement_unlocked);
            // The position is stored on the badge so that ItemClickListener can find the
            // achievement that was tapped.
            badge.setTag(position);
            badge.setOnClickListener(itemClickListener);
            Achievement achievement = achievements.get(position);
            Bitmap bitmap = badgeCache.get(achievement.getId());
            // getIdentifier returns 0 when no badge resource exists for this id; in that case
            // nothing is cached and the badge keeps whatever image the row already had.
            if (bitmap == null || bitmap.isRecycled()) {
                int drawableRes = getResources().getIdentifier(
                    String.format(Locale.ENGLISH, "achievement_badge_%02d", achievement.getId()),
                    "drawable",
                    getYFContext().getPackageName()
                );
                if (drawableRes > 0) {
                    bitmap = BitmapLoader.load(getYFContext(), drawableRes, 1);
                    badgeCache.put(achievement.getId(), bitmap);
                }
            }
            if (bitmap != null) {
                badge.setImageBitmap(bitmap);
            }
            // Locked badges are shown in grey. Unlocked badges are also grey but carry the
            // unlocked mark, which means they are ready to claim. Claimed badges get their full
            // colour back and no mark.
            if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.locked.name())) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                badge.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                unlocked.setVisibility(GONE);
            } else if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.unlocked.name())) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                badge.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                unlocked.setImageBitmap(unlockedBadge);
                unlocked.setVisibility(VISIBLE);
            } else if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.claimed.name())) {
                badge.clearColorFilter();
                unlocked.setVisibility(GONE);
            }
            return convertView;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Relies on getView having set the tag to the row position before the click.
            final int position = (Integer) v.getTag();
            final Achievement achievement = achievements.get(position);
            // Same reuse rule as the header click: keep the dialog if it already shows this
            // achievement, otherwise replace it.
            if (dialog == null) {
                dialog = new AchievementDialog(
                    getYFContext(),
                    achievements.get(position),
                    new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            achievement.setStatus(AchievementStatus.claimed.name());
                            adapter.notifyDataSetChanged();
                            // After the claim, the grid scrolls back to the claimed badge, because
                            // the refresh would otherwise leave the view at its current position.
                            gridView.setSelection(position);
                        }
                    }
                );
            } else if (dialog.getAchievementId() != achievement.getId()) {
                dialog.dismiss();
                dialog = new AchievementDialog(
                    getYFContext(),
                    achievements.get(position),
                    new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            achievement.setStatus(AchievementStatus.claimed.name());
                            adapter.notifyDataSetChanged();
                            gridView.setSelection(position);
                        }
                    }
                );
            }
            dialog.show();
        }
    }
}
