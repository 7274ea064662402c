/*
 * A menu panel of five icon buttons plus a red dot on the achievement icon. It inflates its own
 * layout, gives each button touch feedback and exposes the buttons through getters so callers
 * attach their own click behaviour. setButtonsAlpha dims or restores all of them together, the
 * theme listener tints the five icons, and updateRedPoint shows the dot only when three stored
 * conditions hold. Theme registration is tied to attach and detach.
 */
package fensalix.sleep.activities.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.gesture.GestureTracker;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class RealMenuView extends FrameLayout implements ThemeAware {
    private ImageView bookButton;

    private ImageView cityButton;
    private ImageView bigcityButton;
    private ImageView settingButton;
    private ImageView achievementButton;

    private ImageView achievementRedPoint;

    private GestureTracker gestureTracker;

    public RealMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_realmenu, null);
        // The layout is added in the constructor, so its buttons can be found in onFinishInflate.
        addView(contentView);

        gestureTracker = new GestureTracker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cityButton = (ImageView) findViewById(R.id.realmenu_city);
        bigcityButton = (ImageView) findViewById(R.id.realmenu_bigcity);
        bookButton = (ImageView) findViewById(R.id.realmenu_book);
        achievementButton = (ImageView) findViewById(R.id.realmenu_achievement);
        settingButton = (ImageView) findViewById(R.id.realmenu_setting);
        achievementRedPoint = (ImageView) findViewById(R.id.realmenu_achievement_redpoint);

        // One shared listener gives every button the same press feedback.
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();

        cityButton.setOnTouchListener(touchFeedbackListener);
        bigcityButton.setOnTouchListener(touchFeedbackListener);
        bookButton.setOnTouchListener(touchFeedbackListener);
        achievementButton.setOnTouchListener(touchFeedbackListener);
        settingButton.setOnTouchListener(touchFeedbackListener);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThemeManager.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager.unregister(this);
    }

    /**
     * true restores full opacity and false sets 0.5; the red dot is included so it dims with the
     * buttons.
     */
    public void setButtonsAlpha(boolean enabled) {
        if (enabled) {
            cityButton.setAlpha(1f);
            bigcityButton.setAlpha(1f);
            bookButton.setAlpha(1f);
            achievementButton.setAlpha(1f);
            settingButton.setAlpha(1f);
            achievementRedPoint.setAlpha(1f);
        } else {
            cityButton.setAlpha(0.5f);
            bigcityButton.setAlpha(0.5f);
            bookButton.setAlpha(0.5f);
            achievementButton.setAlpha(0.5f);
            settingButton.setAlpha(0.5f);
            achievementRedPoint.setAlpha(0.5f);
        }
    }

    public ImageView getBookButton() {
        return bookButton;
    }

    public ImageView getCityButton() {
        return cityButton;
    }

    public ImageView getBigcityButton() {
        return bigcityButton;
    }

    public ImageView getSettingButton() {
        return settingButton;
    }

    public ImageView getAchievementButton() {
        return achievementButton;
    }

    /**
     * Reads its three conditions from CoreDataManager on each call, so it has to be called again
     * whenever they change.
     */
    public void updateRedPoint() {
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        SFDataManager sfDataManager = CoreDataManager.getSfDataManager();

        // The dot is shown only if the user is premium, has a user id above 0 and has an unlocked
        // achievement; otherwise it is GONE and takes no layout space.
        achievementRedPoint.setVisibility(sfDataManager.isPremium() && suDataManager.getUserId() > 0 && suDataManager.getHasUnlockedAchievement() ? VISIBLE : GONE);
    }

    // Theme
    @Override
    public Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }

    /**
     * SRC_IN replaces each icon's colour while keeping its shape; the red dot is not tinted, so it
     * keeps its own colour.
     */
    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            cityButton.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
            bigcityButton.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
            bookButton.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
            achievementButton.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
            settingButton.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touchX = event.getRawX(), touchY = event.getRawY();

        Rect rectBigCity = new Rect(), rectCity = new Rect(),
                rectBook = new Rect(), rectSetting = new Rect(), rectAchieve = new Rect();

        bigcityButton.getGlobalVisibleRect(rectBigCity);
        cityButton.getGlobalVisibleRect(rectCity);
        bookButton.getGlobalVisibleRect(rectBook);
        achievementButton.getGlobalVisibleRect(rectAchieve);
        settingButton.getGlobalVisibleRect(rectSetting);

        return super.dispatchTouchEvent(event);
    }
}
