/*
 * Runs a sleep-tracking main screen as a state machine over MainState (Awake, Presleep, Sleeping,
 * Prewake, Fail). A one-second ticker compares the clock with the bedtime and wake-time calendars
 * loaded by refreshAlarm and with the ongoing Building's goals, and moves between states; the
 * state button moves it by hand. Every state change is persisted and adjusts the wake lock, the
 * menu buttons and sleep mode. onAttachedToWindow restores the saved state and wires clicks and
 * tickers into one subscription set, which onDetachedFromWindow disposes along with the decoded
 * bitmaps. startBuilding, finishBuilding and failBuilding create, complete or fail the Building,
 * start or stop DetectService, and hand finished buildings to the result screens.
 */
package fensalix.sleep.activities.main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;

import io.intercom.android.sdk.Intercom;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import fensalix.sleep.R;
import fensalix.sleep.activities.achievement.AchievementDialog;
import fensalix.sleep.activities.achievement.AchievementStatus;
import fensalix.sleep.activities.achievement.EventDialog;
import fensalix.sleep.activities.achievement.EventType;
import fensalix.sleep.activities.buildingindex.BuildingDetailDialog;
import fensalix.sleep.activities.common.AlertDialogBuilder;
import fensalix.sleep.activities.common.MenuView;
import fensalix.sleep.activities.common.RealMenuView;
import fensalix.sleep.activities.common.Tooltip;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.activities.common.YFProgressView;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.activities.setting.ShakeDifficulty;
import fensalix.sleep.api.AchievementService;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.data.BuildingTypes;
import fensalix.sleep.data.ConfigKeys;
import fensalix.sleep.data.UserDefaultKeys;
import fensalix.sleep.dialogs.CrashReportDialog;
import fensalix.sleep.dialogs.TermsDialog;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.analytics.AnalyticsEvent;
import fensalix.sleep.tools.analytics.AnalyticsTracker;
import fensalix.sleep.tools.analytics.ParamEvent;
import fensalix.sleep.tools.coachmark.CoachMark;
import fensalix.sleep.tools.coachmark.CoachMarkSequence;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.Colors;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.gesture.GestureTracker;
import fensalix.sleep.tools.notification.SleepNotifications;
import fensalix.sleep.tools.theme.DayThemeColors;
import fensalix.sleep.tools.theme.NightThemeColors;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.utils.streviewbeggar.ActionType;
import fensalix.utils.streviewbeggar.STRBClickCallback;
import fensalix.utils.streviewbeggar.STReviewBeggar;
import fensalix.utils.stuserdefaults.STUserDefaults;

/**
 * Holds the screen's state in the inherited mainState holder, read with get, written with set and
 * observed with subscribe. Also serves as the SleepStateProvider through getNowStates and as the
 * ThemeAware target that ThemeManager pushes colours to.
 */
public class MainView extends YFView implements SleepStateProvider, ThemeAware {
    private SFDataManager           sfDataManager;
    private SUDataManager           suDataManager;
    private PowerManager.WakeLock   wakeLock;
    private AudioManager            audioManager;
    /**
     * Index 0 holds the bedtime and index 1 the wake time, as read in refreshAlarm. It is replaced
     * on every refreshAlarm call, and the ticker, startBuilding and the Sleeping wake lock all
     * read these two entries.
     */
    private Calendar[]              alarmCalendars;
    /**
     * Starts true, is set back to true whenever the window becomes visible and is set to false
     * when the big-city activity opens. The Awake bedtime tooltip only appears while it is true.
     */
    private AtomicBoolean           isForeground;
    /**
     * The building under construction for the current night, or null when there is none. Both
     * nextBuildingFilter and the state transitions key off whether it is null.
     */
    private Building                building;
    private GestureTracker          stateMachine;
    /**
     * Collects every subscription made while the view is attached, so that onDetachedFromWindow
     * can unsubscribe them all in one pass.
     */
    private Set<Subscription>       subscriptions;
    /**
     * Bitmaps decoded in onAttachedToWindow for the icons and the progress gift. They are recycled
     * on detach, so they must not be shared with other views.
     */
    private Set<Bitmap>             bitmaps;

    /**
     * leaveCheckSubscription is the eight-second background check started by checkStateOnResume;
     * it stays non-null while running, which blocks a second check. achievementTimer is the
     * ten-minute timer for achievement 3, and it is null when no timer is pending.
     */
    private Subscription leaveCheckSubscription, achievementTimer;
    /**
     * Counts down once per ticker second while positive, and closes the menu when it reaches zero.
     * At zero it stays idle.
     */
    private AtomicInteger           menuCloseCounter;
    private MenuView                menuView;
    private RealMenuView            realMenuView;
    private LinearLayout            showTimeRoot;
    private YFTTView               bedtimeText, waketimeText;
    private TimeCircleView          circleView;
    private StateActionView         stateActionView;
    private SimpleDraweeView        backgroundView;
    private SimpleDraweeView        buildingView, nextBuildingView;
    private YFProgressView         levelProgressView;
    private View                    nextBuildingContainer;
    /**
     * Built once in the constructor; startDetectService and stopDetectService both send this same
     * intent.
     */
    private Intent                  detectServiceIntent;
    private ImageView               bedtimeIcon, waketimeIcon;
    /**
     * Kept so that a second crash-report request can dismiss a still-visible first dialog instead
     * of stacking two.
     */
    private Dialog crashReportDialog;
    /**
     * The missed-bedtime tooltip. It is created only while this field is null, and openBigCity
     * dismisses it when it is still showing.
     */
    private Tooltip tooltip;

    /**
     * Only gathers managers, empty collections and system services here. View lookups wait for
     * onFinishInflate and all subscriptions wait for onAttachedToWindow.
     */
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfDataManager   = CoreDataManager.getSfDataManager();
        suDataManager   = CoreDataManager.getSuDataManager();
        isForeground    = new AtomicBoolean(true);
        stateMachine    = new GestureTracker();
        subscriptions   = new HashSet<>();
        menuCloseCounter= new AtomicInteger(0);
        bitmaps         = new HashSet<>();

        audioManager    = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is acquired only when
        // Sleeping starts with keep-app-run enabled, and released on Fail or Awake.
        wakeLock        = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SleepTown");
        detectServiceIntent = new Intent(context, DetectService.class);
    }

    /**
     * Binds child views by id and applies fonts, touch feedback and the ground image. Everything
     * the later lifecycle methods dereference, such as circleView or realMenuView, is assigned
     * here.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        FrameLayout marginView  = (FrameLayout) findViewById(R.id.mainview_margin);
        menuView                = (MenuView) findViewById(R.id.mainview_menuview);
        realMenuView            = (RealMenuView) findViewById(R.id.mainview_realmenuview);
        showTimeRoot            = (LinearLayout) findViewById(R.id.mainview_showtimeroot);
        bedtimeText             = (YFTTView) findViewById(R.id.mainview_bedtime);
        bedtimeIcon             = (ImageView) findViewById(R.id.mainview_bedtimeicon);
        waketimeText            = (YFTTView) findViewById(R.id.mainview_waketime);
        waketimeIcon            = (ImageView) findViewById(R.id.mainview_waketimeicon);
        circleView              = (TimeCircleView) findViewById(R.id.mainview_circleview);
        stateActionView         = (StateActionView) findViewById(R.id.mainview_stateactionview);
        backgroundView          = (SimpleDraweeView) findViewById(R.id.mainview_background);
        buildingView            = (SimpleDraweeView) findViewById(R.id.mainview_building);
        nextBuildingView        = (SimpleDraweeView) findViewById(R.id.mainview_nextbuilding);
        levelProgressView       = (YFProgressView) findViewById(R.id.mainview_levelprogressview);
        nextBuildingContainer   = findViewById(R.id.mainview_nextbuildingcontainer);
        TextView nextBuildingTT = (TextView) findViewById(R.id.mainview_nextbuildingtext);

        bedtimeText.setAMPMRatio(0.5f);
        waketimeText.setAMPMRatio(0.5f);

        // Height over width of the screen. A 1080x1920 phone gives 1.78 and keeps the normal
        // ground; a 1200x1600 tablet gives 1.33, which is below 1.5, so the wide ground is used.
        float screenRatio = (float) ScreenSize.getSize().y / ScreenSize.getSize().x;
        backgroundView.setImageURI(UriUtil.getUriForResourceId(screenRatio < 1.5 ?
                R.drawable.main_view_ground_wide : R.drawable.main_view_ground));

        TouchFeedbackListener tfl = new TouchFeedbackListener();
        menuView.setOnTouchListener(tfl);
        nextBuildingContainer.setOnTouchListener(tfl);

        TextStyler.apply(getYFContext(), bedtimeText, "avenir_next_lt_regular.otf", 0, 24);
        TextStyler.apply(getYFContext(), waketimeText, "avenir_next_lt_regular.otf", 0, 24);
        TextStyler.apply(getYFContext(), nextBuildingTT, null, 0, 10);

    }

    /**
     * Attachment is where the screen comes alive: icons are decoded, clicks and tickers are
     * subscribed, the saved state is restored and checked against the clock, the visible pieces
     * are refreshed, and first-run dialogs, event dialogs and achievement checks are triggered.
     * Every subscription goes into the subscriptions set so detach can undo it.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Bitmap bedtimeIconBitmap = BitmapLoader.decode(getYFContext(), R.drawable.bedtime_icon, 1);
        bedtimeIcon.setImageBitmap(bedtimeIconBitmap);
        bitmaps.add(bedtimeIconBitmap);

        Bitmap waketimeIconBitmap = BitmapLoader.decode(getYFContext(), R.drawable.wake_up_icon, 1);
        waketimeIcon.setImageBitmap(waketimeIconBitmap);
        bitmaps.add(waketimeIconBitmap);

        // Tapping the time row opens the new-round screen with the holiday flag. throttleFirst
        // drops any repeat taps within 100 ms of the first, and nextBuildingFilter lets taps
        // through only when no building is ongoing or the state is Fail, so a sleeping user cannot
        // reschedule.
        subscriptions.add(RxView.clicks(showTimeRoot).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void data) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("holiday_flag", suDataManager.getHolidayFlag());
                        ((YFActivity)getYFContext()).openScreen(R.layout.activity_newround, bundle, false, false);
                    }
                }));

        Bitmap giftBitmap = BitmapLoader.decode(getYFContext(), R.drawable.gift, 1);
        levelProgressView.setIcon(giftBitmap).setProgress(7, 0);
        bitmaps.add(giftBitmap);

        // Swipes from the gesture tracker drive the menu, gated by the same building filter as the
        // taps.
        subscriptions.add(stateMachine.observe().filter(nextBuildingFilter()).subscribe(menuView.getSwipeListener()));

        subscriptions.add(RxView.clicks(realMenuView.getCityButton()).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(openStatistics()));
        subscriptions.add(RxView.clicks(realMenuView.getBigcityButton()).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(openBigCity()));
        subscriptions.add(RxView.clicks(realMenuView.getBookButton()).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(openBuildingIndex()));
        subscriptions.add(RxView.clicks(realMenuView.getAchievementButton()).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(openAchievements()));
        subscriptions.add(RxView.clicks(realMenuView.getSettingButton()).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(nextBuildingFilter())
                .subscribe(openSettings()));

        // Clicks on the alarm area and toggles of the alarm go to their own actions and are not
        // gated by the building filter, so the alarm can still be changed mid-sleep.
        subscriptions.add(circleView.subscribeAlarmClicks(openAlarmClock()));
        subscriptions.add(circleView.subscribeAlarmToggle(alarmToggleAction()));
        subscriptions.add(stateActionView.subscribeButtonClicks(sleepButtonAction()));
        // Here the filter runs before the throttle, so blocked taps never start a throttle window.
        subscriptions.add(RxView.clicks(buildingView).filter(nextBuildingFilter())
                .throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(openBuildingDetail()));
        // A three-second throttle keeps repeated taps from stacking tooltips. It hops to the main
        // thread before building the tooltip.
        subscriptions.add(RxView.clicks(levelProgressView).throttleFirst(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(openProgressTooltip()));
        subscriptions.add(RxView.clicks(nextBuildingContainer).filter(nextBuildingFilter())
                .throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(openNextBuildingDetail()));

        // Restores the night from storage: a stored ongoing building means the app restarted
        // mid-round. Without one, the state simply resets to Awake.
        building = Building.getOngoing();
        sfDataManager.addDebugInfo("主画面初始化，侦测是否有进行中的房子：" + (building != null));
        if (building != null) {
            sfDataManager.addDebugInfo("有进行中的房子，开始复原状态：" + sfDataManager.getMainState().name());
            mainState.set(sfDataManager.getMainState());
            // An ongoing building saved with an Awake or Presleep state cannot be a real night in
            // progress, so it is marked unsuccessful and dropped, and the screen starts Awake.
            if (mainState.get() == MainState.Awake || mainState.get() == MainState.Presleep) {
                sfDataManager.addDebugInfo("重启应用于诡异的时间，忽略穿越的房屋");
                building.setSuccess(false);
                mainState.set(MainState.Awake);
                building = null;
            } else if (mainState.get() == MainState.Sleeping || mainState.get() == MainState.Prewake) {
                // nowTime is two hours ahead and lastTime is ten minutes back. With a wake goal of
                // 07:00 and a restart at 06:00, the window runs from 05:50 to 08:00 and contains
                // the goal, so the state becomes Prewake. A restart at 07:30 gives lastTime 07:20,
                // which is past the goal, so the state becomes Fail. A restart at 03:00 leaves the
                // state Sleeping.
                Date nowTime = new Date(System.currentTimeMillis() + 7200000);
                Date lastTime= new Date(System.currentTimeMillis() - 600000);
                sfDataManager.addDebugInfo("房屋资讯：" + building.toString());
                sfDataManager.addDebugInfo("时间资讯：" + nowTime + ", " + lastTime);
                sfDataManager.addDebugInfo("目标时间：" + building.getWakeGoal());
                if (nowTime.after(building.getWakeGoal()) && lastTime.before(building.getWakeGoal())) {
                    sfDataManager.addDebugInfo("已经可以起床惹");
                    mainState.set(MainState.Prewake);
                } else if (lastTime.after(building.getWakeGoal())) {
                    sfDataManager.addDebugInfo("超过时间啦！！");
                    mainState.set(MainState.Fail);
                }
            }
        } else {
            mainState.set(MainState.Awake);
        }

        // The alarm calendars must be loaded before any ticker subscription, because
        // stateTimerAction and startBuilding read alarmCalendars[0] and [1] directly.
        refreshAlarm();
        checkWeatherBuilding();
        refreshBuildingView();
        refreshNextBuilding();
        refreshProgress();

        // Subscribed after the restore above. Whether a subscriber is also told the value already
        // set by restore depends on the holder's subscribe, which is not shown here.
        subscriptions.add(mainState.subscribe(stateActionView.getStateAction()));
        subscriptions.add(mainState.subscribe(stateChangeAction()));
        subscriptions.add(Building.subscribeRemoval(reloadRemovedBuilding()));
        // Interval observables are cold, so each of the three subscribers below gets its own
        // one-second timer on a new thread. onBackpressureDrop discards ticks the main thread has
        // not yet consumed rather than queueing them.
        Observable<Long> stateObservable = Observable
                .interval(0L, 1L, TimeUnit.SECONDS, Schedulers.newThread())
                .onBackpressureDrop().observeOn(AndroidSchedulers.mainThread());
        subscriptions.add(stateObservable.subscribe(stateTimerAction()));
        subscriptions.add(stateObservable.subscribe(circleView.getTickAction()));
        subscriptions.add(stateObservable.subscribe(stateActionView.getTickAction()));

        // Registering lets ThemeManager call stateListener; onDetachedFromWindow unregisters it.
        ThemeManager.register(this);
        // The coach marks are shown once. In that case the terms check is deferred until the
        // tutorial prompt is declined, which calls showTermsDialog(true); otherwise the terms
        // check runs now as a returning user.
        if (sfDataManager.showMainViewCM()) {
            sfDataManager.setShowMainViewCM(false);
            showCoachMarks();
        } else {
            showTermsDialog(false);
        }

        // Premium users see a dialog for each event type that has a positive achievement id, is in
        // its time window and has not yet been shown this year. The year is stored before showing,
        // so the dialog appears at most once a year per event. Its action opens the achievements
        // screen.
        if (sfDataManager.isPremium()) {
            EventType[] values = EventType.values();
            for (EventType info : values) {
                if (info.getAchievementId() > 0 && info.isInTime() && sfDataManager.showEventDialog(info)) {
                    sfDataManager.setShownEventYearToCurrentYear(info);
                    new EventDialog(getYFContext(), info, new Action1<Void>() {
                        @Override public void call(Void v) {
                            openAchievements().call(v);
                        }
                    }).show();
                }
            }
        }

        // Runs only after a report has set the need-judge flag. Unlocked achievements that have
        // not been shown yet are collected and marked shown. Any unlocked achievement, old or new,
        // turns on the menu's red point. Errors and completion are ignored.
        if (sfDataManager.getNeedJudgeAchievement()) {
            AchievementService.getAchievements(true).subscribe(new Subscriber<Response<List<Achievement>>>() {
                @Override
                public void onNext(Response<List<Achievement>> response) {
                    if (response.isSuccessful()) {
                        List<Achievement> achievements = response.body();
                        if (achievements != null) {
                            List<Achievement> unlockedAchievements = new ArrayList<>();
                            Set<Integer> shownAchievements = suDataManager.getShownAchievements();
                            boolean hasUnlocked = false;
                            // Both checks compare the status against the unlocked enum name
                            // without regard to case. An achievement that is already shown still
                            // counts toward hasUnlocked.
                            for (Achievement achievement : achievements) {
                                if (!shownAchievements.contains(achievement.getId()) &&
                                        achievement.getStatus().equalsIgnoreCase(AchievementStatus.unlocked.name())) {
                                    unlockedAchievements.add(achievement);
                                    suDataManager.addShownAchievements(achievement.getId());
                                }
                                if (achievement.getStatus().equalsIgnoreCase(AchievementStatus.unlocked.name())) {
                                    hasUnlocked = true;
                                }
                            }
                            suDataManager.setHasUnlockedAchievement(hasUnlocked);
                            realMenuView.updateRedPoint();

                            // Exactly one new unlock shows its own dialog; two or more show one
                            // generic message instead; zero shows nothing.
                            if (unlockedAchievements.size() == 1) {
                                new AchievementDialog(getYFContext(), unlockedAchievements.get(0), null).show();
                            } else if (unlockedAchievements.size() > 1) {
                                new AlertDialogBuilder(getYFContext(), -1, R.string.achievement_multiple_unlock_text).show();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onCompleted() {
                }
            });
        }
    }

    /**
     * On VISIBLE the view refreshes and may start the ten-minute achievement timer. On GONE it
     * cancels that timer and runs checkStateOnResume one second later, which decides what leaving
     * the app means for the night. Other visibility values do nothing here.
     */
    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            isForeground.set(true);
            refreshAlarm();
            refreshProgress();
            refreshBuildingView();
            refreshNextBuilding();

            // The timer is started only when none is pending and achievement 3 is not yet among
            // those shown. After ten minutes visible it reports achievement 3, and onNext raises
            // the need-judge flag so the next attach fetches achievements.
            Set<Integer> shownAchievements = suDataManager.getShownAchievements();
            if (achievementTimer == null && !shownAchievements.contains(3)) {
                achievementTimer = Observable.timer(10L, TimeUnit.MINUTES).subscribe(new Action1<Long>() {
                    @Override public void call(Long tick) {
                        AchievementService.reportAchievement(3).subscribe(new Subscriber<Response<Void>>() {
                            @Override
                            public void onNext(Response<Void> response) {
                                sfDataManager.setNeedJudgeAchievement(true);
                                unsubscribe();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                    }
                });
            }
        } else if (visibility == GONE) {
            // Leaving before the ten minutes are up cancels the pending report, so the time has to
            // start again on the next VISIBLE.
            if (achievementTimer != null && !achievementTimer.isUnsubscribed()) {
                achievementTimer.unsubscribe();
                achievementTimer = null;
            }

            // The one-second delay gives the process importance and keyguard state time to settle
            // before checkStateOnResume reads them.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    checkStateOnResume();
                }
            }, 1000);
        }
    }

    /**
     * Reacts only when this MainView itself turns visible, not when a child changes. It refreshes
     * the same pieces as a window becoming visible, updates the red point and starts a background
     * sync whose callback does nothing.
     */
    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView instanceof MainView && visibility == VISIBLE) {
            refreshAlarm();
            refreshProgress();
            refreshBuildingView();
            refreshNextBuilding();
            realMenuView.updateRedPoint();
            // The empty callback means the outcome of the sync does not affect this screen.
            SyncManager.sync(false, new Action1<Void>() {
                @Override public void call(Void aVoid) {

                }
            });
        }
    }

    /**
     * Each menu action first closes the menu, so that returning to the main screen shows it
     * collapsed.
     */
    private Action1<Void> openStatistics() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                menuView.setIsMenuOpened(false);
                AnalyticsTracker.track(AnalyticsEvent.cityButton);
                ((YFActivity)getYFContext()).openScreen(R.layout.activity_statistics, null, false, false);
            }
        };
    }

    /**
     * Launches a separate activity instead of an in-activity screen. isForeground is set false so
     * the Awake bedtime tooltip is not created while away, and an open tooltip is dismissed so it
     * does not hang over the new activity.
     */
    private Action1<Void> openBigCity() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                menuView.setIsMenuOpened(false);
                isForeground.set(false);
                if (tooltip != null && tooltip.getDialog().isShowing()) {
                    tooltip.dismiss();
                }

                AnalyticsTracker.track(AnalyticsEvent.bigCityButton);
                Intent intent = new Intent(getYFContext(), YFLActivity.class);
                getYFContext().startActivity(intent);
            }
        };
    }

    private Action1<Void> openBuildingIndex() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                menuView.setIsMenuOpened(false);
                AnalyticsTracker.track(AnalyticsEvent.bookButton);
                ((YFActivity)getYFContext()).openScreen(R.layout.activity_buildingindex, null, false, false);
            }
        };
    }

    private Action1<Void> openAchievements() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                menuView.setIsMenuOpened(false);
                AnalyticsTracker.track(AnalyticsEvent.achievementButton);
                ((YFActivity)getYFContext()).openScreen(R.layout.activity_achievement, null, false, false);
            }
        };
    }

    private Action1<Void> openSettings() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                menuView.setIsMenuOpened(false);
                ((YFActivity)getYFContext()).openScreen(R.layout.activity_setting, null, false, false);
            }
        };
    }

    /**
     * Shows details of the most recent building. When no building exists yet the tap does nothing.
     */
    private Action1<Void> openBuildingDetail() {
        return new Action1<Void>() {
            @Override public void call(Void nothing) {
                Building lastBuilding = Building.getLatest();
                if (lastBuilding != null) {
                    AnalyticsTracker.track(AnalyticsEvent.buildingTap);
                    new BuildingDetailDialog(getYFContext(), lastBuilding, null).show();
                }
            }
        };
    }

    /**
     * The dialog's callback refreshes progress, the building view and the next-building icon,
     * since choosing a next building in the dialog can change all three.
     */
    private Action1<Void> openNextBuildingDetail() {
        return new Action1<Void>() {
            @Override
            public void call(Void o) {
                new NextBuildingDialog(getYFContext(),
                        new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                refreshProgress();
                                refreshBuildingView();
                                refreshNextBuilding();
                            }
                        }
                ).show(((YFActivity) getYFContext()).getSupportFragmentManager(), "next_building_dialog");
            }
        };
    }

    /**
     * Anchors a white tooltip above the progress bar, at most half the screen width, for example
     * 540 px on a 1080 px wide screen.
     */
    private Action1<Void> openProgressTooltip() {
        return new Action1<Void>() {
            @Override public void call(Void o) {
                Tooltip.create(((YFActivity)getYFContext()).getWindow(),
                        getYFContext().getString(R.string.tooltip_progress_view))
                        .anchor(levelProgressView)
                        .style(2)
                        .position(Tooltip.Position.TOP)
                        .backgroundColor(Color.WHITE)
                        .maxWidth(Math.round(ScreenSize.getSize().x * 0.5f))
                        .margin(10, 5)
                        .textStyle(null, Colors.tooltipText, 16, Gravity.CENTER)
                        .build()
                        .show();
            }
        };
    }

    /**
     * Redraws the building when a stored building is removed, so the view never keeps showing a
     * deleted one.
     */
    private Action1<Void> reloadRemovedBuilding() {
        return new Action1<Void>() {
            @Override public void call(Void v) {
                Log.wtf("MainView", "has removed building reload it.");
                refreshBuildingView();
            }
        };
    }

    private Action1<Void> openAlarmClock() {
        return new Action1<Void>() {
            @Override
            public void call(Void nothing) {
                ((YFActivity) getYFContext()).openScreen(R.layout.activity_alarmclock, null, false, false);
            }
        };
    }

    /**
     * Persists the alarm choice. Mid-night, turning it on emits false to alarmSignal and turning
     * it off cancels notification 0. Outside Sleeping and Prewake only the stored flag and the
     * cancel below apply.
     */
    private Action1<Boolean> alarmToggleAction() {
        return new Action1<Boolean>() {
            @Override public void call(Boolean isNeedNoti) {
                AnalyticsUtils.logEvent(AnalyticsUtils.ButtonEvent.normalButton);
                sfDataManager.setNeedNotiAlarm(isNeedNoti);

                if (building != null &&
                        (mainState.get() == MainState.Sleeping || mainState.get() == MainState.Prewake)) {
                    if (isNeedNoti) {
                        SleepNotifications.alarmSignal.onNext(false);
                    } else {
                        SleepNotifications.cancel(0);
                    }
                }

                // Turning the alarm off always cancels any scheduled alarm, whatever the current
                // state.
                if (!isNeedNoti) SleepNotifications.cancelAlarm();
            }
        };
    }

    /**
     * Stores each new state and applies its side effects. Sleeping has no break, so it falls
     * through into Prewake; Presleep falls through into Fail, Awake and default, and Fail and
     * Awake fall through in the same way. Each state therefore also runs the steps of the cases
     * below it up to the next break.
     */
    private Action1<MainState> stateChangeAction() {
        return new Action1<MainState>() {
            @Override
            public void call(MainState state) {
                sfDataManager.setMainState(state);
                sfDataManager.addDebugInfo("状态：" + state.name());
                switch (state) {
                    // Hides in-app messages while sleeping, and starts the ten-minute achievement
                    // timer under the same rules as a VISIBLE window, but only if the view is
                    // visible.
                    case Sleeping: {
                        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

                        Set<Integer> shownAchievements = suDataManager.getShownAchievements();
                        if (getVisibility() == VISIBLE && achievementTimer == null && !shownAchievements.contains(3)) {
                            achievementTimer = Observable.timer(10L, TimeUnit.MINUTES).subscribe(new Action1<Long>() {
                                @Override public void call(Long tick) {
                                    AchievementService.reportAchievement(3).subscribe(new Subscriber<Response<Void>>() {
                                        @Override
                                        public void onNext(Response<Void> response) {
                                            sfDataManager.setNeedJudgeAchievement(true);
                                            unsubscribe();
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onCompleted() {

                                        }
                                    });
                                }
                            });
                        }

                        realMenuView.setButtonsAlpha(false);

                        // Timeout is the time left until wake time. A wake time of 07:00 with the
                        // lock taken at 23:00 gives 28,800,000 ms, eight hours, so the lock
                        // expires on its own even if no later state releases it.
                        if (wakeLock != null && !wakeLock.isHeld() && sfDataManager.getKeepAppRun()) {
                            wakeLock.acquire(alarmCalendars[1].getTimeInMillis() - System.currentTimeMillis());
                        }
                    }
                    // Reached from Sleeping as well. The menu buttons are dimmed and the activity
                    // enters sleep mode, and the break here stops the fall-through.
                    case Prewake:
                        realMenuView.setButtonsAlpha(false);

                        ((YFActivity)getYFContext()).enterSleepMode();
                        break;
                    // Shows in-app messages again. The first time, while visible, a tooltip points
                    // at the sleep button; it is posted to the button so that it is built after
                    // the current frame, and the flag is cleared so it never repeats.
                    case Presleep:
                        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);

                        if (sfDataManager.showSleepButtonTooltip() && getVisibility() == VISIBLE) {
                            stateActionView.getStateButton().post(new Runnable() {
                                @Override public void run() {
                                    Tooltip.create(((YFActivity) getYFContext()).getWindow(),
                                            getYFContext().getString(R.string.tap_sleep_btn_reminder))
                                            .anchor(stateActionView.getStateButton())
                                            .position(Tooltip.Position.BOTTOM)
                                            .backgroundColor(Color.WHITE)
                                            .maxWidth(Math.round(ScreenSize.getSize().x * 0.8f))
                                            .margin(10, 5)
                                            .textStyle(null, Colors.tooltipText, 16, Gravity.CENTER)
                                            .build()
                                            .show();

                                    sfDataManager.setShowSleepButtonTooltip(false);
                                }
                            });
                        }
                    // Reached from Presleep and Fail; redraws the building, which shows the
                    // destroyed image when Fail has an ongoing building.
                    case Fail:
                        refreshBuildingView();
                    // Releases the wake lock if held, then falls into default, which undims the
                    // menu buttons.
                    case Awake:
                        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                    default:
                        realMenuView.setButtonsAlpha(true);

                        break;
                }
            }
        };
    }

    /**
     * The one state button does three jobs. Presleep starts sleeping after the keep-foreground
     * reminder, Prewake completes the building and Fail records the failure. In Awake or Sleeping
     * a tap does nothing.
     */
    private Action1<Void> sleepButtonAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void nothing) {
                if (mainState.get() == MainState.Presleep) {
                    sfDataManager.addDebugInfo("点击睡觉按钮");
                    // The callback runs only if the reminder does not detour to the
                    // usage-permission dialog. The state is set before startBuilding, which sets
                    // Sleeping again.
                    showKeepForegroundReminder(new Action1<Void>() {
                        @Override
                        public void call(Void nothing) {
                            mainState.set(MainState.Sleeping);
                            startBuilding();
                        }
                    });
                } else if (mainState.get() == MainState.Prewake) {
                    sfDataManager.addDebugInfo("点击起床按钮");
                    mainState.set(MainState.Awake);
                    finishBuilding();
                } else if (mainState.get() == MainState.Fail) {
                    sfDataManager.addDebugInfo("点击失败按钮");
                    mainState.set(MainState.Awake);
                    failBuilding();
                }
            }
        };
    }

    /**
     * Runs once a second on the main thread. It applies the day or night theme, counts down the
     * menu-close counter, enables the clock arc near wake time and then advances the state by
     * time. Each tick takes one clock reading and works from it.
     */
    private Action1<Long> stateTimerAction() {
        return new Action1<Long>() {
            @Override
            public void call(Long tick) {
                long currentTimeMillis = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                final Date     nowTime = calendar.getTime();

                // Night runs from the todayAt(20) calendar until the todayAt(4) calendar. A
                // reading at 21:30 or 03:15 picks night colours, and 12:00 picks day colours.
                // Themes are applied only while the app process counts as foreground.
                Calendar dayStart = DateFormatUtils.todayAt(4);
                ThemeColors colors = calendar.after(DateFormatUtils.todayAt(20)) || calendar.before(dayStart) ?
                        new NightThemeColors() : new DayThemeColors();
                if (isAppInForeground()) ThemeManager.apply(colors);

                if (menuCloseCounter.get() > 0 && menuCloseCounter.decrementAndGet() <= 0) {
                    menuView.setIsMenuOpened(false);
                }
                // 43,200,000 ms is twelve hours. The arc is drawn only when the current time lies
                // within twelve hours of alarmCalendars[1] on either side.
                boolean isNearWakeTime = Math.abs(nowTime.getTime() - alarmCalendars[1].getTimeInMillis()) <= 43200000;
                circleView.setArcEnabled(isNearWakeTime);

                switch (mainState.get()) {
                    case Sleeping: {
                        // Enters Prewake two hours before the wake goal. A 07:00 goal flips the
                        // state on the first tick after 05:00.
                        Date nowTimeEarlier = new Date(currentTimeMillis + 7200000);
                        if (building != null && nowTimeEarlier.after(building.getWakeGoal())) {
                            sfDataManager.addDebugInfo("起床目标前两小时已到，进入可起床状态");
                            mainState.set(MainState.Prewake);
                        }
                        break;
                    }
                    case Prewake: {
                        // Fails the building ten minutes after the wake goal. With a 07:00 goal
                        // the first tick after 07:10 sets Fail, shows the destroyed image and the
                        // late-wake reason.
                        Date lastTime = new Date(currentTimeMillis - 600000);
                        if (building != null && lastTime.after(building.getWakeGoal())) {
                            sfDataManager.addDebugInfo("超过可起床时间十分钟，拆迁大队已拆除房屋");
                            mainState.set(MainState.Fail);
                            BitmapLoader.setImage(buildingView,
                                    UriUtil.getUriForResourceId(R.drawable.building_destroyed));
                            stateActionView.setDieReason(getYFContext().getString(R.string.building_failure_message_wake_late));
                        }
                        break;
                    }
                    case Presleep: {
                        // Ten minutes after bedtime the pre-sleep round ends. If the app is in the
                        // background and the screen is unlocked, the round is dropped to Awake;
                        // otherwise, foreground or locked, sleeping starts automatically. With
                        // bedtime 23:00 this happens on the first tick after 23:10.
                        Date lateTime = new Date(currentTimeMillis - 600000);
                        if (alarmCalendars != null && lateTime.after(alarmCalendars[0].getTime())) {
                            sfDataManager.addDebugInfo("就寝时辰已到，检查是否在前台可盖房子：" + isUsageForeground() + ", " + isAppInForeground());
                            if (!isAppInForeground() && !isKeyguardLocked()) {
                                sfDataManager.addDebugInfo("睡前状态超过睡觉时间");
                                mainState.set(MainState.Awake);
                            } else {
                                sfDataManager.addDebugInfo("在前台，进入睡眠状态");
                                mainState.set(MainState.Sleeping);
                                startBuilding();
                            }
                        }
                        break;
                    }
                    case Awake: {
                        // Enters Presleep when bedtime lies between ten minutes ago and two hours
                        // ahead. With bedtime 23:00 that is from just after 21:00 to 23:10. Later
                        // than that, the missed-bedtime tooltip is shown only within one minute
                        // after bedtime and dismissed afterwards.
                        Date nowTimeBefore = new Date(currentTimeMillis - 60000);
                        Date lastTime      = new Date(currentTimeMillis - 600000);
                        Date nowTimeEarlier= new Date(currentTimeMillis + 7200000);
                        if (alarmCalendars != null && (nowTimeEarlier.after(alarmCalendars[0].getTime()) && lastTime.before(alarmCalendars[0].getTime()))) {
                            sfDataManager.addDebugInfo("就寝时辰前两小时已到，进入可睡觉状态");
                            mainState.set(MainState.Presleep);
                        } else if (alarmCalendars != null && nowTime.after(alarmCalendars[0].getTime())) {
                            if (nowTimeBefore.before(alarmCalendars[0].getTime())) {
                                // Creation is guarded by tooltip being null, and the view must be
                                // visible with isForeground true, so the tooltip is created once
                                // rather than every tick.
                                if (tooltip == null && getVisibility() == VISIBLE && isForeground.get()) {
                                    tooltip = Tooltip.create(((YFActivity)getYFContext()).getWindow(),
                                            getYFContext().getString(R.string.failed_to_reach_bedtime_goal_label))
                                            .backgroundColor(Color.WHITE)
                                            .position(Tooltip.Position.TOP)
                                            .anchor(stateActionView.getHintText())
                                            .margin(10, 0)
                                            .maxWidth(ScreenSize.getSize().x / 2)
                                            .build();
                                    tooltip.show();
                                }
                            } else if (tooltip != null) {
                                tooltip.dismiss();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs one second after the window goes GONE, and acts only when the app is in the background,
     * the keyguard is not locked and a building exists. A locked screen therefore never counts as
     * leaving.
     */
    private void checkStateOnResume() {
        Log.wtf("MainView", "check : " + !isAppInForeground() + ", " + !isKeyguardLocked() + ", " + (building != null));
        if (!isAppInForeground() && !isKeyguardLocked() && building != null) {
            Date nowTime       = new Date();
            Date nowTimeEarlier= new Date(System.currentTimeMillis() + 7200000);

            // Leaving before the bedtime goal cancels the night: the building is deleted, the
            // state returns to Presleep, and the user is notified that the building was cleared.
            if (mainState.get() == MainState.Sleeping && nowTime.before(building.getBedtimeGoal())) {
                building.delete();
                building = null;
                mainState.set(MainState.Presleep);
                refreshBuildingView();
                sfDataManager.addDebugInfo("睡觉时间前退出前台，清除房屋：" + getAppImportance());
                SleepNotifications.notifyBuildingCleared(getYFContext());
                SleepNotifications.cancel(0);
            } else if (leaveCheckSubscription == null && mainState.get() == MainState.Sleeping && nowTime.after(building.getBedtimeGoal()) && nowTimeEarlier.before(building.getWakeGoal())) {
                // Leaving between the bedtime goal and two hours before the wake goal starts the
                // eight-second check below; the null check keeps a second one from starting.
                // Leaving within two hours of the wake goal in Sleeping does nothing here.
                sfDataManager.addDebugInfo("睡觉时间退出前台，启动八秒防震机制：" + getAppImportance());
                // Checks every second for eight seconds whether the app has come back to the foreground.
                leaveCheckSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        // Ticks start at 0, so the check ends when the app is seen back, or when
                        // usage no longer reports the move to the background. If neither happens
                        // by tick 8, the ninth tick about eight seconds later, the state becomes
                        // Fail.
                        if (!isUsageForeground() || isAppInForeground()) {
                            unsubscribe();
                            leaveCheckSubscription = null;
                            sfDataManager.addDebugInfo("已回到前台，防震机制取消：" + getAppImportance());
                        } else if (tick >= 8) {
                            sfDataManager.addDebugInfo("八秒防震持续时间结束进入cd，房子被震垮：" + getAppImportance());
                            unsubscribe();
                            leaveCheckSubscription = null;
                            mainState.set(MainState.Fail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            } else if (mainState.get() == MainState.Prewake) {
                // In Prewake, leaving the app posts the wake-up notification instead of failing
                // anything.
                SleepNotifications.notifyWakeUp(getYFContext());
            }
        }
    }

    /**
     * Requires alarmCalendars to be loaded. It creates and saves the night's Building, sets
     * Sleeping, adjusts the notification signals, shows the construction image and starts
     * DetectService.
     */
    private void startBuilding() {
        int nextBuildingGid = CoreDataManager.getSuDataManager().getNextBuildingGid();
        // A stored next-building id above zero is used as is; zero or below lets BuildingTypes
        // pick one.
        BuildingType  nextBuilding= BuildingTypes.get(nextBuildingGid <= 0 ?
                BuildingTypes.pickNext(null).getGid() : nextBuildingGid);

        // The start time is the earlier of now and bedtime. With bedtime 23:00, a tap at 22:30
        // records 22:30, while an automatic start at 23:10 records 23:00.
        long minTime = Math.min(System.currentTimeMillis(), alarmCalendars[0].getTimeInMillis());
        Date minStartTime = new Date(minTime);

        // Only the hours and minutes of the two calendars are passed, alongside the start time and
        // a null last argument.
        building = new Building(nextBuilding.getGid(),
                alarmCalendars[0].get(Calendar.HOUR_OF_DAY),
                alarmCalendars[0].get(Calendar.MINUTE),
                alarmCalendars[1].get(Calendar.HOUR_OF_DAY),
                alarmCalendars[1].get(Calendar.MINUTE),
                minStartTime,
                null);

        building.save();
        mainState.set(MainState.Sleeping);
        SleepNotifications.cancelAlarm();
        // Signals are emitted after the alarm is cancelled: alarmSignal gets false and sleepSignal
        // gets true.
        SleepNotifications.alarmSignal.onNext(false);
        SleepNotifications.sleepSignal.onNext(true);

        BitmapLoader.setImage(buildingView, UriUtil.getUriForResourceId(R.drawable.construct_building));

        sfDataManager.addDebugInfo("开始建造房屋");
        startDetectService();
    }

    /**
     * Falls back to the stored ongoing building when the field is null, as after a restart. It
     * stamps the finish with the current time and stops notifications and DetectService. It then
     * opens the shake screen, or the result screen when shake difficulty is disable, passing the
     * building under "curBuilding".
     */
    private void finishBuilding() {
        if (building == null) building = Building.getOngoing();
        building.finish(new Date());
        mainState.set(MainState.Awake);
        Bundle bundle = new Bundle();
        bundle.putParcelable("curBuilding", building);

        SleepNotifications.cancel(0);
        SleepNotifications.cancelAlarm();
        sfDataManager.addDebugInfo("房屋完工");
        stopDetectService();

        if (sfDataManager.getShakingDifficulty() == ShakeDifficulty.disable) {
            ((YFActivity)getYFContext()).openScreen(R.layout.activity_result, bundle, true, false);
        } else {
            ((YFActivity)getYFContext()).openScreen(R.layout.activity_shake, bundle, true, false);
        }
    }

    /**
     * With no building in memory or storage it just returns to Awake. Otherwise it marks the
     * building failed, fixes its end time and opens the result screen.
     */
    private void failBuilding() {
        if (building == null) building = Building.getOngoing();
        if (building == null) {
            mainState.set(MainState.Awake);
        } else {
            building.markFailed();
            // The end time is capped at twelve hours after the wake goal. With a 07:00 goal and
            // the tap made at 21:00 the next evening, the end time becomes 19:00.
            Date maxFailTime = new Date(building.getWakeGoal().getTime() + 43200000);
            Date failTime;
            // A stored end time is kept only when present and not before the start time; otherwise
            // the current time is used.
            if (building.getEndTime() == null || building.getEndTime().before(building.getStartTime())) {
                failTime = new Date();
            } else {
                failTime = building.getEndTime();
            }
            if (failTime.after(maxFailTime)) {
                failTime = maxFailTime;
            }
            building.setEndTime(failTime);

            Bundle bundle = new Bundle();
            bundle.putParcelable("curBuilding", building);

            SleepNotifications.cancel(0);
            SleepNotifications.cancelAlarm();
            sfDataManager.addDebugInfo("哥吉拉出没，摁死了一栋房屋");
            stopDetectService();
            ((YFActivity) getYFContext()).openScreen(R.layout.activity_result, bundle, true, false);
        }
    }

    /**
     * Reloads the bedtime and wake-time calendars and pushes them to the clock face and time
     * labels. Any open Presleep round is reset to Awake, so re-entering the screen starts the
     * round again from the ticker.
     */
    private void refreshAlarm() {
        alarmCalendars = DateFormatUtils.getSleepCalendars();
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();

        Calendar bedtimeCalendar = alarmCalendars[0];
        // Minutes since midnight. A bedtime of 23:30 gives 23 * 60 + 30 = 1410, and a wake time of
        // 07:00 gives 420.
        int bedtime = bedtimeCalendar.get(Calendar.HOUR_OF_DAY) * 60 + bedtimeCalendar.get(Calendar.MINUTE);
        Calendar waketimeCalendar = alarmCalendars[1];
        int waketime = waketimeCalendar.get(Calendar.HOUR_OF_DAY) * 60 + waketimeCalendar.get(Calendar.MINUTE);

        // Starts from the wake-time date and overrides AM_PM, HOUR and MINUTE with the stored
        // alarm. A 06:45 alarm against a 07:00 wake time keeps the wake day but shows 06:45.
        Calendar alarmCalendar = Calendar.getInstance();
        Date    alarmTime = waketimeCalendar.getTime();
        alarmCalendar.setTime(alarmTime);
        alarmCalendar.set(Calendar.AM_PM, suDataManager.getAlarmAmPm());
        alarmCalendar.set(Calendar.HOUR, suDataManager.getAlarmHour());
        alarmCalendar.set(Calendar.MINUTE, suDataManager.getAlarmMinute());

        // The final flag is true when wake time is before bedtime or more than twelve hours after
        // it. Bedtime 23:00 with wake time 07:00 on the next day gives eight hours, so the flag is
        // false unless the wake calendar falls on the same day.
        circleView.setSleepRange(ScreenSize.scale(bedtime),
                ScreenSize.scale(waketime),
                bedtimeCalendar.get(Calendar.AM_PM) == Calendar.AM,
                waketimeCalendar.get(Calendar.AM_PM) == Calendar.AM,
                waketimeCalendar.before(bedtimeCalendar) || waketimeCalendar.getTimeInMillis() - bedtimeCalendar.getTimeInMillis() > 43200000);
        circleView.setupAlarm(alarmCalendar);
        bedtimeText.setTimeText(bedtimeCalendar);
        waketimeText.setTimeText(waketimeCalendar);

        if (mainState.get() == MainState.Presleep) {
            sfDataManager.addDebugInfo("还没睡而重新进入页面，重整 ROUND");
            mainState.set(MainState.Awake);
        }
    }

    /**
     * Shows the success-and-rate prompt when the latest building ended within the last hour. With
     * an end time of 07:05 and a check at 07:40, one hour back is 06:40, before the end, so the
     * prompt can appear.
     */
    private void checkWeatherBuilding() {
        Building lastBuilding = Building.getLatest();
        if (lastBuilding != null) {
            Date nowTime = new Date();
            Date buildingTime = lastBuilding.getEndTime();
            Date hrBefore = new Date(nowTime.getTime() - 3600000);
            if (nowTime.after(buildingTime) && hrBefore.before(buildingTime)) {
                STReviewBeggar weatherHelper = STReviewBeggar.Companion.getInstance(getYFContext());
                if (weatherHelper != null) {
                    BuildingType buildingMeta = BuildingTypes.get(lastBuilding.getGid());
                    // Only buildings of level 4 or higher trigger the prompt; all the optional
                    // arguments are passed as null and the click callback does nothing.
                    if (buildingMeta.getLevel() >= 4) {
                        weatherHelper.showSuccessAndRate((YFActivity) getYFContext(), null, null, null, null, null, null,
                                new STRBClickCallback() { @Override public void onAction(ActionType actionType) { } });
                    }
                }
            }
        }
    }

    /**
     * Picks the building image by state. Fail with an ongoing building shows the destroyed image,
     * and Sleeping or Prewake shows construction. Otherwise the latest stored building is shown,
     * or a tree when none exists. Touch feedback is reset first and removed again for the tree.
     */
    private void refreshBuildingView() {
        buildingView.setOnTouchListener(new TouchFeedbackListener());

        if (building != null && mainState.get() == MainState.Fail) {
            BitmapLoader.setImage(buildingView,
                    UriUtil.getUriForResourceId(R.drawable.building_destroyed));
        } else if (mainState.get() == MainState.Sleeping || mainState.get() == MainState.Prewake) {
            BitmapLoader.setImage(buildingView,
                    UriUtil.getUriForResourceId(R.drawable.construct_building));
        } else {
            // Integer scaling against a 375 x 667 reference. A 1080x1920 screen gives 1080 * 120 /
            // 375 = 345 px wide and 1920 * 100 / 667 = 287 px high, after truncation.
            int buildingWidthPx = ScreenSize.getSize().x * 120 / 375;
            int buildingHeightPx = ScreenSize.getSize().y * 100 / 667;

            Building lastBuilding = Building.getLatest();
            if (lastBuilding != null) {
                if (lastBuilding.isSuccess()) {
                    BuildingType buildingMeta = BuildingTypes.get(lastBuilding.getGid());
                    BitmapLoader.setImage(buildingView, Uri.parse(buildingMeta.getImageUrl()),
                            new Point(buildingWidthPx, buildingHeightPx),
                            new Point(buildingWidthPx, buildingHeightPx), null);
                } else {
                    BitmapLoader.setImage(buildingView,
                            UriUtil.getUriForResourceId(R.drawable.building_destroyed));
                }
            } else {
                BitmapLoader.setImage(buildingView,
                        UriUtil.getUriForResourceId(R.drawable.tree));
                buildingView.setOnTouchListener(null);
            }
        }
    }

    /**
     * Shows the chosen next building: a direct order shows its image, a lottery order shows the
     * lottery icon, and anything else shows the random icon. The random icon is also used when no
     * id is stored.
     */
    private void refreshNextBuilding() {
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        int nextBuildingGid = suDataManager.getNextBuildingGid();
        // Alpha is reset to full first, because only the direct branch dims the image, and an
        // earlier direct state must not leave the icon faded.
        nextBuildingView.setImageAlpha(255);

        if (nextBuildingGid > 0) {
            switch (suDataManager.getNextOrderType()) {
                case direct: {
                    // 0.6 * 255 = 153, so a direct pick is drawn at about 60 percent opacity.
                    nextBuildingView.setImageAlpha(Math.round(0.6f * 255));
                    BuildingType nextBuilding = BuildingTypes.get(nextBuildingGid);
                    BitmapLoader.setImage(nextBuildingView, Uri.parse(nextBuilding.getImageUrl()));
                    break;
                }
                case lottery:
                    BitmapLoader.setImage(nextBuildingView,
                            UriUtil.getUriForResourceId(R.drawable.lottery_building_icon));
                    break;
                default:
                    BitmapLoader.setImage(nextBuildingView,
                            UriUtil.getUriForResourceId(R.drawable.random_building_icon));
            }
        } else {
            BitmapLoader.setImage(nextBuildingView,
                    UriUtil.getUriForResourceId(R.drawable.random_building_icon));
        }
    }

    /**
     * Passes 7 together with the stored cumulative day count to the progress bar.
     */
    private void refreshProgress() {
        int cumulatedDays = suDataManager.getCumulatedDays();
        levelProgressView.setProgress(7, cumulatedDays);
    }

    /**
     * Undoes onAttachedToWindow: every collected subscription is unsubscribed, every tracked
     * bitmap not yet recycled is recycled, and the theme listener is unregistered.
     */
    @Override protected void onDetachedFromWindow() {
        Log.wtf("MainView", "detached!!!!!!");
        super.onDetachedFromWindow();
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) subscription.unsubscribe();
        }
        for (Bitmap bitmap : bitmaps) {
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
        ThemeManager.unregister(this);
    }

    /* Theme Stuff */
    
    private Action1<ThemeColors> stateListener = new Action1<ThemeColors>() {
        // Stores the primary colour in the activity's shared data only when the context is a
        // YFActivity, then tints both time labels and icons.
        @Override public void call(ThemeColors colors) {
            if (getYFContext() instanceof YFActivity) {
                ((YFActivity) getYFContext()).storeSharedData(colors.getPrimaryColor());
            }

            bedtimeText.setTextColor(colors.getTextColor());
            bedtimeIcon.setColorFilter(colors.getIconColor());
            waketimeText.setTextColor(colors.getTextColor());
            waketimeIcon.setColorFilter(colors.getIconColor());
        }
    };

    @Override public Action1<ThemeColors> getStateListener() {
        return stateListener;
    }
    
    /* Coach Marks */

    private void showCoachMarks() {
        // 2.5 percent of the screen width, for example 27 px on a 1080 px screen.
        int iconSize = Math.round(ScreenSize.getSize().x * 0.025f);

        // Posting defers the coach marks until the current message finishes, after this attach
        // pass. The sequence marks the time row, the alarm text and the alarm toggle in that
        // order, and its end action asks whether to open the tutorial.
        new Handler().post(new Runnable() {
            @Override public void run() {
                new CoachMarkSequence(
                        new Action1<Void>() {
                            @Override public void call(Void v) {
                                new AlertDialogBuilder(getYFContext(),
                                        R.string.ask_to_show_tutorial_title,
                                        R.string.ask_to_show_tutorial_content,
                                        R.string.confirm,
                                        new Action1<Void>() {
                                            @Override public void call(Void v) {
                                                AnalyticsTracker.track(ParamEvent.showTutorial.withValue(true));
                                                ((YFActivity)getYFContext()).openScreen(R.layout.activity_tutorialdetail, null, false, false);
                                            }
                                        },
                                        new Action1<Void>() {
                                            // Declining the tutorial runs the deferred terms check
                                            // as a first-time user, which records the current
                                            // terms revision without showing the terms.
                                            @Override public void call(Void v) {
                                                AnalyticsTracker.track(ParamEvent.showTutorial.withValue(false));
                                                showTermsDialog(true);
                                            }
                                        })
                                        .show();
                            }
                        },
                        new CoachMark(((YFActivity) getYFContext()).getWindow(),
                                showTimeRoot,
                                iconSize,
                                getYFContext().getString(R.string.coach_mark_main_view_bedtime_wake_up_time)),
                        new CoachMark(((YFActivity) getYFContext()).getWindow(),
                                circleView.getTimeCircle().getTimeText(),
                                iconSize,
                                getYFContext().getString(R.string.coach_mark_alarm)),
                        new CoachMark(((YFActivity) getYFContext()).getWindow(),
                                circleView.getTimeCircle().getRabbit(),
                                iconSize,
                                getYFContext().getString(R.string.coach_mark_alarm_toggle))
                ).start();
            }
        });
    }

    /**
     * A pending crash-report prompt is shown first, once, and the terms check runs inside its
     * callback. Without that prompt the same check runs directly. The check applies only when the
     * device country appears in the configured country list.
     */
    private void showTermsDialog(boolean firstTimeUser) {
        if (sfDataManager.showCrashReport()) {
            sfDataManager.setShowCrashReport(false);

            if (crashReportDialog != null && crashReportDialog.isShowing()) crashReportDialog.dismiss();
            crashReportDialog = new CrashReportDialog(getYFContext(),
                    new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAgreed) {
                            // The list is one comma-joined string, and contains is a substring
                            // test on it. The default string is used when no configured value is
                            // stored.
                            String euRegionCodesPrefString = STUserDefaults.get(getYFContext(), ConfigKeys.eu_region_codes.name(),
                                    "AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB");
                            if (!Locale.getDefault().getCountry().isEmpty() && euRegionCodesPrefString.contains(Locale.getDefault().getCountry())) {
                                int newRevision = STUserDefaults.get(getYFContext(), ConfigKeys.terms_revision.name(), 20180504);
                                // First-time users only get the current revision recorded.
                                // Returning users see the terms dialog when their stored revision
                                // is lower than the configured one, and that revision is stored
                                // before showing so it appears once.
                                if (firstTimeUser) {
                                    STUserDefaults.set(getYFContext(), UserDefaultKeys.shown_terms_version.name(), newRevision);
                                } else if (STUserDefaults.get(getYFContext(), UserDefaultKeys.shown_terms_version.name(), 20180504) < newRevision) {
                                    STUserDefaults.set(getYFContext(), UserDefaultKeys.shown_terms_version.name(), newRevision);
                                    new TermsDialog(getYFContext()).show();
                                }
                            }
                        }
                    });
            crashReportDialog.show();
        } else {
            String euRegionCodesPrefString = STUserDefaults.get(getYFContext(), ConfigKeys.eu_region_codes.name(),
                    "AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB");
            if (!Locale.getDefault().getCountry().isEmpty() && euRegionCodesPrefString.contains(Locale.getDefault().getCountry())) {
                int newRevision = STUserDefaults.get(getYFContext(), ConfigKeys.terms_revision.name(), 20180504);
                if (firstTimeUser) {
                    STUserDefaults.set(getYFContext(), UserDefaultKeys.shown_terms_version.name(), newRevision);
                } else if (STUserDefaults.get(getYFContext(), UserDefaultKeys.shown_terms_version.name(), 20180504) < newRevision) {
                    STUserDefaults.set(getYFContext(), UserDefaultKeys.shown_terms_version.name(), newRevision);
                    new TermsDialog(getYFContext()).show();
                }
            }
        }
    }

    /**
     * Wraps the start of sleep. The first time, a do-not-leave reminder dialog is shown and the
     * rest runs when it is confirmed; later calls run it at once. On API 21 and up, when the usage
     * check is on and usage access is missing, the permission dialog is shown instead of calling
     * action, so sleep does not start from this tap.
     */
    private void showKeepForegroundReminder(final Action1<Void> action) {
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (sfDataManager.showKeepForeground()) {
            sfDataManager.setShowKeepForeground(false);
            new AlertDialogBuilder(getYFContext(),
                    R.string.do_not_leave_app_reminder_title,
                    R.string.do_not_leave_app_reminder_content,
                    new Action1<Void>() {
                @Override
                public void call(Void nothing) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            sfDataManager.getCheckDUA() && !hasUsagePermission()) {
                        showUsagePermissionDialog();
                    } else {
                        action.call(null);
                    }

                    // When the alarm should sound, auto-adjust is on and media volume is under 30
                    // percent of max, the volume is raised to 60 percent. With a max of 15 the
                    // cutoff is 4.5, so a volume of 4 becomes round(9.0) = 9.
                    if (sfDataManager.getNeedNotiAlarm() &&
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 0.3f * maxVolume &&
                            sfDataManager.getAutoAdjustVolumn()) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(0.6f * maxVolume), AudioManager.FLAG_SHOW_UI);
                    }
                }
            },
                    null)
                    .show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    sfDataManager.getCheckDUA() && !hasUsagePermission()) {
                showUsagePermissionDialog();
            } else {
                action.call(null);
            }

            if (sfDataManager.getNeedNotiAlarm() &&
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 0.3f * maxVolume &&
                    sfDataManager.getAutoAdjustVolumn()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(0.6f * maxVolume), AudioManager.FLAG_SHOW_UI);
            }
        }
    }

    /**
     * Lets SleepStateProvider users read the current state without subscribing.
     */
    public MainState getNowStates() {
        return mainState.get();
    }

    /**
     * True when this app's process has foreground, top-sleeping or foreground-service importance.
     * A null process list counts as foreground, so the background branches in the ticker and in
     * checkStateOnResume are skipped.
     */
    private boolean isAppInForeground() {
        ActivityManager mgr = (ActivityManager)getYFContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = mgr.getRunningAppProcesses();
        if (appProcesses == null) return true;
        final String packageName = getYFContext().getPackageName();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    appProcess.importance == RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING ||
                    appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                if (appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports whether the keyguard restricts input. A locked screen makes checkStateOnResume
     * ignore the leave and lets the Presleep timeout start sleeping.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager keyguard = (KeyguardManager)getYFContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns the importance of this app's process, or -1 when the process list is null or has no
     * match. It is only written into debug lines.
     */
    private int getAppImportance() {
        ActivityManager mgr = (ActivityManager)getYFContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = mgr.getRunningAppProcesses();
        if (appProcesses == null) return -1;
        final String packageName = getYFContext().getPackageName();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance;
            }
        }
        return -1;
    }

    /**
     * On API 21 and up it scans usage events from three seconds ago to three seconds ahead. It
     * returns true when this package has a move-to-background event there and, on API 23 and up,
     * the system also reports the app inactive. Below API 21 it returns false as soon as one of up
     * to ten running tasks has this package's top activity, and true otherwise.
     */
    private boolean isUsageForeground() {
        if (Build.VERSION.SDK_INT >= 21) {
            long currentTime = System.currentTimeMillis();
            long consideredTime = currentTime - 3000;
            UsageStatsManager usm = (UsageStatsManager)getYFContext().getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents usageEvents = usm.queryEvents(consideredTime, consideredTime + 6000);
            boolean foreground = false;
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event e = new UsageEvents.Event();
                usageEvents.getNextEvent(e);
                if (e.getPackageName().equals(getYFContext().getPackageName()) && e.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    foreground = true;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foreground = foreground && usm.isAppInactive(getYFContext().getPackageName());
            }
            return foreground;
        } else {
            ActivityManager am = (ActivityManager) getYFContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.topActivity.getPackageName().equals(getYFContext().getPackageName())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Reads the app-op mode for usage stats and treats only an allowed mode as granted. A missing
     * package record counts as granted, so no permission dialog is shown.
     */
    @TargetApi(21)
    private boolean hasUsagePermission() {
        try {
            ApplicationInfo applicationInfo = getYFContext().getPackageManager().getApplicationInfo(getYFContext().getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getYFContext().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Confirm opens the usage-access settings. If that activity cannot start, or the user picks
     * do-not-show-again, the usage check is turned off for good. Cancel closes the dialog without
     * changing anything.
     */
    @TargetApi(21)
    private void showUsagePermissionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getYFContext(), 5);
        alertBuilder.setMessage(R.string.data_usage_permission_content);
        alertBuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getYFContext().startActivity(intent);
                        } catch (Exception e) {
                            sfDataManager.setCheckDUA(false);
                        }
                    }
                }
        );
        alertBuilder.setNeutralButton(R.string.do_not_show_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sfDataManager.setCheckDUA(false);
                    }
                }
        );
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.show();
    }

    /**
     * Both service calls catch and drop any exception, so a service that cannot start or stop
     * never breaks the building flow.
     */
    private void startDetectService() {
        if (detectServiceIntent != null) {
            try {
                getYFContext().startService(detectServiceIntent);
            } catch (Exception e) {

            }
        }
    }

    private void stopDetectService() {
        if (detectServiceIntent != null) {
            try {
                getYFContext().stopService(detectServiceIntent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Gates menu, navigation and building taps: they pass only when there is no ongoing building
     * or the current night has failed, so nothing opens over a night in progress.
     */
    private Func1<Object, Boolean> nextBuildingFilter() {
        return new Func1<Object, Boolean>() {
            @Override public Boolean call(Object o) {
                return (building == null || mainState.get() == MainState.Fail);
            }
        };
    }
}
