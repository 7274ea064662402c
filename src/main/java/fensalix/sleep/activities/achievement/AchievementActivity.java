/*
 * Shows the user's achievement badges in a three-column grid, with an optional header for one
 * event achievement that is not yet claimed. onCreate maps the views, sizes the header and grid
 * from the screen width, then calls loadAchievements. loadAchievements checks premium status and a
 * positive user id before fetching; a failed check or a non-403 HTTP error shows a placeholder
 * message instead. The fetched list is split between the header (selectedAchievement) and the
 * achievements list that AchievementAdapter draws. Tapping the header or a badge opens
 * AchievementDialog, whose callback marks that achievement claimed and redraws the grid;
 * themeConsumer recolors the root, placeholder, title and back button.
 */
package fensalix.sleep.activities.achievement;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding4.view.RxView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.intercom.android.sdk.Intercom;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.placeholder.STPlaceholderKt;
import fensalix.placeholder.STPlaceholderView;
import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFProgressView;
import fensalix.sleep.constants.AchievementState;
import fensalix.sleep.constants.EventType;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.dialogs.YFDialogNewKt;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.network.AchievementNao;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.ktextension.KtExtension;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.sleep.utils.helpcenter.IntercomManager;
import fensalix.utils.stuserdefaults.UserDefault;

public class AchievementActivity extends YFActivity implements Themed{

    //Views
    private View rootView;
    private ImageView backButton;
    private TextView titleView;
    private View eventHeader;
    private TextView eventHeaderTitle;
    private TextView eventHeaderDuration;
    private TextView eventHeaderDescription;
    private SimpleDraweeView eventHeaderImage;
    private YFProgressView eventHeaderProgress;
    private FrameLayout placeholderRoot;
    private STPlaceholderView placeholderView;
    private GridViewWithHeaderAndFooter gridView;

    //POJO
    private LayoutInflater inflater;
    /**
     * Loaded once in onCreate and given to every unlocked cell; recycled in onDestroy.
     */
    private Bitmap unlockedMarkBitmap;
    /**
     * Badge drawn inside the header progress view; each header match in loadAchievements
     * overwrites it, and onDestroy recycles the last one.
     */
    private Bitmap badgeBitmap;
    /**
     * The unclaimed event achievement shown in the header, or null when the last response had
     * none; the header click reads it when it builds the dialog.
     */
    private Achievement selectedAchievement;

    private SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    /**
     * Grid data only: achievements placed in the header are never added here, and
     * AchievementAdapter reads it by position.
     */
    private List<Achievement> achievements = new ArrayList<>();
    /**
     * Badge bitmaps keyed by achievement id; a lookup can miss or return a recycled bitmap, so
     * getView reloads in either case.
     */
    private WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap<>();
    /**
     * Built once in onCreate, shown just before the fetch and dismissed on both the success and
     * error paths.
     */
    private ACProgressFlower progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        progressDialog = new ACProgressFlower.Builder(this).direction(100).themeColor(Color.WHITE).build();

        // Inflated with no parent, so the header stays detached until loadAchievements hands it to
        // the grid, which happens only when a header achievement exists.
        eventHeader = inflater.inflate(R.layout.layout_achievement_eventheader, null);

        /* Views mapping */
        rootView = findViewById(R.id.achievementview_root);

        KtExtension.INSTANCE.applyStatusBarInset(rootView, findViewById(R.id.status_bar));
        View event_title = eventHeader.findViewById(R.id.event_header_root);
        eventHeaderTitle = eventHeader.findViewById(R.id.event_header_title);
        eventHeaderDuration = eventHeader.findViewById(R.id.event_header_duration);
        eventHeaderDescription = eventHeader.findViewById(R.id.event_header_description);
        eventHeaderProgress = eventHeader.findViewById(R.id.event_header_progress);
        backButton = findViewById(R.id.achievementview_backbutton);
        titleView = findViewById(R.id.achievementview_title);
        placeholderRoot = findViewById(R.id.achievementview_placeholderroot);
        gridView = findViewById(R.id.achievementview_gridview);

        /* Event header height */
        ViewGroup.LayoutParams params_title = event_title.getLayoutParams();
        // Integer math runs left to right and truncates at each step; for a 375-pixel-wide screen,
        // 375*335/375 = 335, then 335*335/355 = 316, and for 1080 pixels the height is 964*335/355
        // = 909.
        params_title.height = YFMath.screenSize().x*335/375*335/355;
        eventHeaderImage = eventHeader.findViewById(R.id.event_header_image);
        TextStyle.setFont(this, eventHeaderTitle, YFFonts.REGULAR, 26);
        TextStyle.setFont(this, eventHeaderDuration, YFFonts.REGULAR, 14);
        TextStyle.setFont(this, eventHeaderDescription, YFFonts.REGULAR, 14);
        eventHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The factory passed here builds the dialog from selectedAchievement at click
                // time, not from the value present when the listener was set.
                YFDialogNewKt.showDialog(getSupportFragmentManager(), AchievementDialog.TAG, new Function2<FragmentManager, String, DialogFragment>() {
                    @Override
                    public DialogFragment invoke(FragmentManager fragmentManager, String s) {
                        return new AchievementDialog(AchievementActivity.this, selectedAchievement, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                // Runs when the dialog reports a claim: the state changes locally,
                                // the adapter redraws, and the grid scrolls back to the top.
                                selectedAchievement.setState(AchievementState.claimed.name());
                                adapter.notifyDataSetChanged();
                                gridView.setSelection(0);
                            }
                        });
                    }
                });
            }
        });

        // Both sizes scale from a 375-unit-wide design; at 1080 pixels the vertical spacing is
        // 21600/375 = 57 and the column width is 91800/375 = 244.
        int paddingSpace = 20*YFMath.screenSize().x/375;
        int itemWidth = YFMath.screenSize().x*85/375;
        gridView.setNumColumns(3);
        // With three columns of itemWidth, any width left over is spread evenly as gaps between
        // and around the columns.
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setColumnWidth(itemWidth);
        gridView.setVerticalSpacing(paddingSpace);

        /* Listeners */
        YFTouchListener yfTouchListener = new YFTouchListener();
        // Back button touch feedback uses its own listener, separate from the shared touchListener
        // the badges use.
        backButton.setOnTouchListener(yfTouchListener);
        TextStyle.setFont(this, titleView, YFFonts.REGULAR, 20);

        /* Init other resources */
        unlockedMarkBitmap = BitmapLoader.loadBitmap(this, R.drawable.achievement_unlocked_mark, 1);

        /* RxBinding */
        disposables.add(RxView.a(backButton)
                .Y(100, TimeUnit.MILLISECONDS)
                .L(AndroidSchedulers.mainThread())
                .T(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Closing the screen is the only action of the back button; the stream is
                        // held in disposables.
                        finish();
                    }
                }));

        /* Load achievements */
        loadAchievements();
        // Registration comes last, after every view that themeConsumer touches has been assigned.
        ThemeManager.INSTANCE.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are checked for null and for an earlier recycle, since badgeBitmap is set
        // only when a header achievement was found.
        if (unlockedMarkBitmap != null && !unlockedMarkBitmap.isRecycled()){
            unlockedMarkBitmap.recycle();
        }
        if (badgeBitmap != null && !badgeBitmap.isRecycled()){
            badgeBitmap.recycle();
        }
        ThemeManager.INSTANCE.unregister(this);
    }

    //核心load achievements方法
    private void loadAchievements(){
        // Two gates run before any network call: a non-premium user sees the premium message, and
        // a user id of zero or less sees the authentication message.
        if (sfDataManager.isPremium()){
            if (suDataManager.getUserId() > 0){
                progressDialog.show();
                AchievementNao.fetchAchievements(false)
                        .i(AndroidSchedulers.mainThread())
                        .a(new YFAutoDisposeSingleObserver<Response<List<Achievement>>>() {
                            @Override
                            public void onSuccess(Response<List<Achievement>> response) {
                                // An HTTP response of any status arrives here; only a network or
                                // parse failure goes to onError.
                                super.onSuccess(response);
                                if (response.isSuccessful()){
                                    final List<Achievement> achievements = response.body();
                                    // A null body leaves the current grid and header untouched;
                                    // the only visible change is the progress dialog being
                                    // dismissed.
                                    if (achievements != null){
                                        // 清空 Achievement
                                        AchievementActivity.this.achievements.clear();
                                        // Resetting the header choice before the loop means the
                                        // header is attached only if this response contains a
                                        // matching achievement.
                                        selectedAchievement = null;

                                        // Load achievements
                                        boolean hasUnlocked = false;
                                        SparseArray<EventType> eventTypes = EventType.toSparseArray();
                                        for (Achievement achievement : achievements){
                                            int index = eventTypes.indexOfKey(achievement.getId());
                                            if (index >= 0){
                                                EventType eventType = eventTypes.valueAt(index);
                                                // An event achievement is kept only if its event is
                                                // active or it has progress above zero; otherwise it
                                                // appears neither in the header nor in the grid.
                                                if (eventType != null && (eventType.isActive() || achievement.getProgress() > 0)){
                                                    // Unclaimed matches fill the header, and a later
                                                    // match overwrites an earlier one, so the last
                                                    // unclaimed match in the list is shown; claimed
                                                    // matches go into the grid instead.
                                                    if (!achievement.getState().equalsIgnoreCase(AchievementState.claimed.name())){
                                                        eventHeaderTitle.setText(eventType.getTitle());
                                                        eventHeaderDescription.setText(eventType.getDescription());
                                                        eventHeaderImage.setImageURI(UriUtil.d(eventType.getImageUrl()));
                                                        // The badge id is zero-padded to two digits, so
                                                        // badge id 7 looks up the drawable named
                                                        // achievement_badge_07.
                                                        int resourceId = getResources().getIdentifier(String.format(Locale.ENGLISH, "achievement_badge_%02d", eventType.getBadgeId()), "drawable", getPackageName());
                                                        badgeBitmap = BitmapLoader.loadBitmap(AchievementActivity.this, resourceId, 1);
                                                        eventHeaderProgress.setColors("#5FB3D3", "#66FFFFFF").setIcon(badgeBitmap).setAnimated(false).setProgress(achievement.getTarget(), achievement.getProgress());
                                                        selectedAchievement = achievement;
                                                    } else {
                                                        AchievementActivity.this.achievements.add(achievement);
                                                    }
                                                }
                                            } else {
                                                AchievementActivity.this.achievements.add(achievement);
                                            }
                                            // Checked for every achievement in the response,
                                            // including event achievements that were dropped or
                                            // placed in the header.
                                            if (achievement.getState().equalsIgnoreCase(AchievementState.unlocked.name())){
                                                hasUnlocked = true;
                                            }
                                        }
                                        if (selectedAchievement != null){
                                            //加入header-gridview
                                            gridView.d(eventHeader);
                                        }
                                        //gridview adapter
                                        gridView.setAdapter(adapter);
                                        // Publishes whether any achievement in this response is
                                        // unlocked but not yet claimed.
                                        AchievementNao.achievementUnclaimed.onNext(hasUnlocked);
                                    }

                                } else if (response.code() == 403){

                                        // A 403 status clears the stored user, logs the Intercom
                                        // client out when one exists, and removes three
                                        // user-default keys; no placeholder is shown on this path.
                                        suDataManager.deleteUser();
                                        Intercom intercom = IntercomManager.INSTANCE.getIntercom();
                                        if (intercom != null) intercom.logout();//注销intercom
                                        UserDefault.Companion userDefault = UserDefault.Companion;//删除user-default
                                        userDefault.remove(AchievementActivity.this, UDKeys.prev_intercom_active_date.name());
                                        userDefault.remove(AchievementActivity.this, UDKeys.last_wonder_updated_at.name());
                                        userDefault.remove(AchievementActivity.this,UDKeys.current_circle_snapshot.name());
                                } else {
                                    // The placeholder title is just the status code as text, for
                                    // example "500".
                                    showPlaceholder(String.valueOf(response.code()));
                                }
                                // Placed after the whole status branch, so every onSuccess path
                                // hides the progress dialog.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError(@NotNull Throwable e) {
                                super.onError(e);
                                progressDialog.dismiss();
                                RetrofitConfig.showError(AchievementActivity.this, e);
                            }
                        });
            } else {
                showPlaceholder(getString(R.string.fail_message_authenticate));
            }
        } else {
            showPlaceholder(getString(R.string.need_premium_content));
        }
    }

    /**
     * Each call creates a new placeholder with its icon hidden and adds it on top of the root,
     * filling it; the field keeps the newest one so theme changes can reach it.
     */
    private void showPlaceholder(final String message){
        placeholderView =
                STPlaceholderKt.createPlaceholder(this, new Function1<STPlaceholderView, Unit>() {
            @Override
            public Unit invoke(STPlaceholderView placeholder) {
                placeholder.setTitle(message);
                placeholder.getImageIcon().setVisibility(View.GONE);
                return Unit.INSTANCE;
            }
        });
        placeholderRoot.addView(placeholderView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    // Badge-List-viewholders Click-listener
    private class AchievementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the position that getView last bound to this badge, so reused cells
            // open the achievement they currently show.
            int position = (int) v.getTag();
            final Achievement achievement = achievements.get(position);

            YFDialogNewKt.showDialog(getSupportFragmentManager(), AchievementDialog.TAG, new Function2<FragmentManager, String, DialogFragment>() {
                @Override
                public DialogFragment invoke(FragmentManager fragmentManager, String s) {
                    return new AchievementDialog(AchievementActivity.this, achievement, new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) {
                            // Marks this grid item claimed in memory, then redraws it in full
                            // color and scrolls back to the top.
                            achievement.setState(AchievementState.claimed.name());
                            adapter.notifyDataSetChanged();
                            gridView.setSelection(0);
                        }
                    });
                }
            });
        }
    }

    // badge grid adapter
    private class AchievementAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return achievements.size();
        }

        @Override
        public Object getItem(int position) {
            return achievements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, so every branch below sets both the badge filter and the mark
            // visibility to clear whatever the previous item left behind.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.listitem_achievement, null);
            }
            ImageView badge = convertView.findViewById(R.id.listitem_achievement_badge);
            ImageView unlocked = convertView.findViewById(R.id.listitem_achievement_unlocked);
            // 设置点击事件
            badge.setTag(position);
            // The touch and click listeners are shared single instances; the tag set on the line
            // above is what tells clicks apart.
            badge.setOnTouchListener(touchListener);
            badge.setOnClickListener(clickListener);

            // 根据状态设置 Color Filter
            final Achievement achievement = achievements.get(position);
            Bitmap bitmap = bitmapCache.get(achievement.getId());

            if (bitmap == null || bitmap.isRecycled()){

                // getIdentifier returns 0 when no drawable has that name, and then nothing is
                // loaded or cached for this id.
                int resourceId = getResources().getIdentifier(String.format(Locale.ENGLISH, "achievement_badge_%02d", achievement.getId()), "drawable", getPackageName());
                if (resourceId > 0){
                    bitmap = BitmapLoader.loadBitmap(AchievementActivity.this, resourceId, 1);
                    bitmapCache.put(achievement.getId(), bitmap);
                }
            }

            if (bitmap != null){
                badge.setImageBitmap(bitmap);
            }

            // Locked badges are drawn in grayscale (saturation 0) with no mark; unlocked badges
            // stay grayscale but show the mark; claimed badges have no filter, so they keep full
            // color.
            if (achievement.getState().equalsIgnoreCase(AchievementState.locked.name())){
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                badge.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                unlocked.setVisibility(View.GONE);
            } else if (achievement.getState().equalsIgnoreCase(AchievementState.unlocked.name())){
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                badge.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                unlocked.setImageBitmap(unlockedMarkBitmap);
                unlocked.setVisibility(View.VISIBLE);
            } else if (achievement.getState().equalsIgnoreCase(AchievementState.claimed.name())){
                badge.clearColorFilter();
                unlocked.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Instance fields are set at construction, before onCreate, so the adapter and both listeners
     * already exist when loadAchievements and getView use them.
     */
    private AchievementAdapter adapter = new AchievementAdapter();
    private AchievementClickListener clickListener = new AchievementClickListener();
    private YFTouchListener touchListener = new YFTouchListener();

    @Override
    public Consumer<Theme> getThemeConsumer() {
        return themeConsumer;
    }

    /**
     * Expects rootView, titleView and backButton to be assigned already; it reads dark mode once,
     * runs the base consumer first and then applies the screen-specific colors.
     */
    private Consumer<Theme> themeConsumer = new Consumer<Theme>() {
        @Override
        public void accept(Theme theme) throws Throwable {
            ThemeManager themeManager = ThemeManager.INSTANCE;
            boolean isDarkMode = themeManager.isDarkMode(AchievementActivity.this);
            baseThemeConsumer.accept(theme);
            themeManager.applyBackground(rootView, theme, isDarkMode);
            // A placeholder exists only after showPlaceholder has run, so the background update is
            // skipped otherwise.
            if (placeholderView != null) placeholderView.setBgImage(theme.getBgImage(isDarkMode));
            titleView.setTextColor(theme.getTextColor());
            backButton.setColorFilter(theme.getIconColor());
        }
    };
}
