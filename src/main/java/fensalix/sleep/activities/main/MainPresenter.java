/*
 * Drives the main sleep screen through a state machine held in AppStateful.state: Awake, then
 * Presleep once bedtime is near, then Sleeping while a building is under construction, then
 * Prewake near the wake goal, and back to Awake or into Fail. A one-second ticker started by
 * startStateTicker checks the clock against the goal times in MainData and moves the state
 * forward, and observeState reacts to every change by updating the footer, the drawer lock, the
 * wake lock and the achievement timer. Button taps from the action panel start sleep, finish the
 * building, give it up or cancel it. attach must run first, because nearly every method
 * dereferences mainActivity and the system services it looks up. The setup and observe methods add
 * their subscriptions to compositeDisposables, and release recycles the bitmaps this presenter
 * decoded.
 */
package fensalix.sleep.activities.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.common.util.UriUtil;
import com.jakewharton.rxbinding4.view.RxView;

import io.intercom.android.sdk.Intercom;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.achievement.AchievementDialog;
import fensalix.sleep.activities.achievement.EventDialog;
import fensalix.sleep.activities.buildingindex.BuildingInfoDialog;
import fensalix.sleep.activities.common.ActivityData;
import fensalix.sleep.activities.common.Presenter;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.common.YFTooltip;
import fensalix.sleep.activities.result.ResultActivity;
import fensalix.sleep.activities.result.ShakeActivity;
import fensalix.sleep.activities.setting.AlarmClockActivity;
import fensalix.sleep.activities.setting.NewRoundActivity;
import fensalix.sleep.activities.tutorial.TutorialDetailActivity;
import fensalix.sleep.applications.PushMsgManager;
import fensalix.sleep.constants.AchievementState;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.CCKeys;
import fensalix.sleep.constants.EventType;
import fensalix.sleep.constants.ShakingDifficulty;
import fensalix.sleep.constants.SideMenuItem;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.dialogs.SocialInvitationDialog;
import fensalix.sleep.dialogs.TermsUpdatedDialog;
import fensalix.sleep.dialogs.YFDialogNewKt;
import fensalix.sleep.dialogs.circle.CircleWonderBuiltDialog;
import fensalix.sleep.dialogs.circle.KickedOutDialog;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.models.UserModelWrapper;
import fensalix.sleep.models.circle.Circle;
import fensalix.sleep.network.AchievementNao;
import fensalix.sleep.network.CircleNao;
import fensalix.sleep.network.UserNao;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.EnumUtils;
import fensalix.sleep.tools.MyDrawerLayout;
import fensalix.sleep.tools.ReviewBeggarUtils;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTime;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.analysis.CustomAction;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coachmark.YFCMSequence;
import fensalix.sleep.tools.coachmark.YFCoachmark;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.ktextension.KtExtensionKt;
import fensalix.sleep.tools.notification.SleepANManager;
import fensalix.sleep.tools.theme.DayTheme;
import fensalix.sleep.tools.theme.NightTheme;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.utils.helpcenter.IntercomManager;
import fensalix.utils.streviewbeggar.ActionType;
import fensalix.utils.streviewbeggar.STRBClickCallback;
import fensalix.utils.streviewbeggar.STReviewBeggar;
import fensalix.utils.stuikit.core.dialog.legacy.STInfoDialog;
import fensalix.utils.stuserdefaults.UserDefault;

public class MainPresenter extends Presenter
{
    /**
     * Shared screen state: goals[0] is the bedtime goal, goals[1] the wake goal, currentBuilding
     * the building in progress, and appData the persisted flags and debug log; most methods here
     * read and write it directly.
     */
    private MainData data;
    /**
     * Set only by attach and left null until then; most methods dereference it without a check, so
     * attach has to come first.
     */
    MainActivity mainActivity;
    private PowerManager powerManager;
    /**
     * Partial wake lock created in attach, acquired when the state becomes Sleeping and keepAppRun
     * is on, and released when the state passes through the Presleep, Fail or Awake branches of
     * observeState.
     */
    private PowerManager.WakeLock wakeLock;
    private ActivityManager activityManager;
    private KeyguardManager keyguardManager;
    private AudioManager audioManager;
    private PackageManager packageManager;
    private AppOpsManager appOpsManager;
    private UsageStatsManager usageStatsManager;
    /**
     * Handle of the ten-minute achievement timer; while it is non-null, neither
     * scheduleAchievementCheck nor the Sleeping branch of observeState starts another timer, and
     * cancelAchievementCheck resets it.
     */
    Disposable timerDisposable;
    /**
     * Non-null while the background countdown in startShakeGuard runs; the start condition
     * requires null, so at most one countdown is active at a time.
     */
    Disposable shakeDisposable;
    /**
     * One listener instance shared by the gift, building, next-building, website-link and
     * goal-time views; refreshBuildingImage replaces it on the building image with a fresh
     * instance.
     */
    private YFTouchListener touchListener = new YFTouchListener();

    public MainPresenter(MainData data) {
        this.data = data;
    }

    /**
     * Bitmaps decoded here rather than by the image loader; release recycles every entry that is
     * not already recycled.
     */
    private Set<Bitmap> bitmaps = new HashSet<>();
    /**
     * True from the start of the first-run coachmarks until the tutorial prompt is answered;
     * showInitialDialogs skips the terms check while it is set.
     */
    private boolean tutorialShowing = false;
    /**
     * Set before first-run dialogs appear and cleared when the tutorial is accepted or the terms
     * check finishes; syncData does nothing while it is true, so a sync never opens a dialog on
     * top of them.
     */
    boolean dialogShowing = false;
    /**
     * When false, the ticker stops applying the automatic theme, and a tap on the building toggles
     * it together with the holiday event.
     */
    private boolean dayThemeMode = true;

    /**
     * Lets an emission through only while the start-side drawer is closed, so views under an open
     * drawer do not react.
     */
    private Predicate<Unit> drawerClosedFilter = new Predicate<Unit>() {
        @Override
        public boolean test(Unit unit) {
            return !mainActivity.binding.drawerLayout.isDrawerOpen(Gravity.START);
        }
    };

    // lets taps through unless a building is under construction
    private Predicate<Object> stateTapFilter = new Predicate<Object>() {
        @Override
        public boolean test(Object o) {
            // Logs the building and the state on every evaluation, which shows which tap was
            // dropped.
            Log.e("===", "cur b : " + (data.currentBuilding == null ? "NULL" : "NOT NULL")
                    + ", state : " + AppStateful.state.getValue().name());
            // A tap is dropped only when a building exists and the state is Sleeping or Prewake;
            // with no building, every state lets it through.
            if (data.currentBuilding != null) {
                return AppStateful.state.getValue() != States.Sleeping && AppStateful.state.getValue() != States.Prewake;
            }
            return true;
        }
    };

    /**
     * Backs out of a sleep session before the bedtime goal has passed: the building is discarded
     * rather than failed, so no result screen opens, and the state returns to Presleep so the user
     * can start again.
     */
    private void cancelSleep()
    {
        if(data.currentBuilding != null)
        {
            data.currentBuilding.discard();
        }
        data.currentBuilding = null;
        // The state changes before refreshBuildingImage, so the image check no longer sees
        // Sleeping and shows the latest finished building instead of the construction picture.
        AppStateful.state.setValue(States.Presleep);

        refreshBuildingImage();

        data.appData.addDebugInfo("cancel building before sleep goal");

        SleepANManager sleepManager = SleepANManager.INSTANCE;
        // Removes posted notifications and cancels the one scheduled with id 0, so no wake
        // reminder fires for the cancelled session.
        sleepManager.clearNotifications(mainActivity);
        sleepManager.cancel(0);

        // The local flag is cleared at once; the server update that follows ignores its result, so
        // a failed request leaves the server side unchanged without any message.
        UserDefault.Companion.putBoolean(mainActivity, UDKeys.is_sleeping.name(), false);

        // set is_sleeping to false
        UserNao.updateUserSettingsNoRender(data.suDataManager.getUserId(), new UserModelWrapper(new UserModel("", true)))
                .a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                    @Override public void onSuccess(Response<Void> response) {}
                    @Override public void onError(Throwable e) {}
                });
    }

    /**
     * Shows the wonder-built dialog only when the activity allows dialogs and none is open yet;
     * the activity keeps the instance, which doubles as the open-dialog marker.
     */
    private void showCircleWonderBuiltDialog() {
        if(mainActivity.canShowDialog() && mainActivity.getCircleWonderBuiltDialog() == null) {
            // Removing the stored title keeps checkCircleWonderBuilt from opening the same dialog
            // again on a later pass.
            UserDefault.Companion.remove(mainActivity, UDKeys.circle_wonder_built.name());

            mainActivity.setCircleWonderBuiltDialog(new CircleWonderBuiltDialog());
            mainActivity.getCircleWonderBuiltDialog().setOnDismiss(new Consumer<Void>() {
                @Override
                public void accept(Void aVoid) throws Throwable {
                    // Clearing the reference on dismiss allows the next wonder-built event to show
                    // a new dialog.
                    mainActivity.setCircleWonderBuiltDialog(null);
                }
            });
            mainActivity.getCircleWonderBuiltDialog().show(mainActivity.getSupportFragmentManager(), "circle_wonder_built_dialog");
        }
    }

    /**
     * Rolls the two goal Calendars forward so that the next sleep window is not wholly in the past
     * and the wake goal falls after the bedtime goal; the Calendars are changed in place, so every
     * holder of data.goals sees the new dates.
     */
    private void updateGoalTimes() {
        Calendar now = Calendar.getInstance();

        Calendar bedtime = data.goals[0];
        Calendar wakeTime = data.goals[1];

        // Hour and minute are read before setTime replaces the date, because setTime would
        // otherwise carry the old time of day into the result.
        int bedHour = bedtime.get(Calendar.HOUR_OF_DAY);
        int bedMin = bedtime.get(Calendar.MINUTE);
        int wakeHour = wakeTime.get(Calendar.HOUR_OF_DAY);
        int wakeMin = wakeTime.get(Calendar.MINUTE);

        // Both goals are past: each is moved to today with its own hour and minute and zero
        // seconds. Example: bedtime 23:00 yesterday, wake 07:00 today, now 08:00; bedtime becomes
        // 23:00 today and wake 07:00 today.
        if(bedtime.getTimeInMillis() < now.getTimeInMillis() && wakeTime.getTimeInMillis() < now.getTimeInMillis())
        {
            bedtime.setTime(now.getTime());
            bedtime.set(Calendar.HOUR_OF_DAY, bedHour);
            bedtime.set(Calendar.MINUTE, bedMin);
            bedtime.set(Calendar.SECOND, 0);
            bedtime.set(Calendar.MILLISECOND, 0);

            wakeTime.setTime(now.getTime());
            wakeTime.set(Calendar.HOUR_OF_DAY, wakeHour);
            wakeTime.set(Calendar.MINUTE, wakeMin);
            wakeTime.set(Calendar.SECOND, 0);
            wakeTime.set(Calendar.MILLISECOND, 0);

            // A wake time earlier than bedtime on the same day belongs to the next morning. In the
            // example, wake moves to 07:00 tomorrow and bedtime 23:00 today is still ahead, so no
            // further step runs.
            if(wakeTime.before(bedtime))
            {
                wakeTime.add(Calendar.DATE, 1);
            }

            // Both are still past when the whole window lies earlier today. Example: bedtime
            // 01:00, wake 07:00, now 08:00; both move one day ahead, to 01:00 and 07:00 tomorrow.
            if(bedtime.getTimeInMillis() < now.getTimeInMillis() && wakeTime.getTimeInMillis() < now.getTimeInMillis())
            {
                bedtime.add(Calendar.DATE, 1);
                wakeTime.add(Calendar.DATE, 1);
            }
        }

        else if(wakeTime.before(bedtime))
        {
            wakeTime.setTime(bedtime.getTime());
            wakeTime.set(Calendar.HOUR_OF_DAY, wakeHour);
            wakeTime.set(Calendar.MINUTE, wakeMin);

            if(wakeTime.before(bedtime))
            {
                wakeTime.add(Calendar.DATE, 1);
            }
        }

        // Both are still the same Calendar objects, so these assignments only keep the array
        // explicit after the in-place changes.
        data.goals[0] = bedtime;
        data.goals[1] = wakeTime;

        data.appData.addDebugInfo("check goals : " + data.goals[0].toString() + ", " + data.goals[1].toString());
    }

    /**
     * Shows the menu-button badge when any of three sources has unseen content: news, a circle
     * invitation or an unclaimed achievement.
     */
    private void updateSideMenuBadge() {
        UserDefault.Companion ud = UserDefault.Companion;
        boolean hasUnseenNews = ud.getBoolean(mainActivity, UDKeys.has_unseen_news.name(), false);
        // An invitation counts only while the user has no circle snapshot, the same rule
        // updateCircleBadge applies to the circle row.
        boolean hasUnseenInvitation = ud.getString(mainActivity, UDKeys.current_circle_snapshot.name(),"").equals("") &&
                ud.getBoolean(mainActivity, UDKeys.has_unseen_invitation.name(), false);
        boolean hasUnseenAchievement  = AchievementNao.achievementUnclaimed.getValue();
        boolean showBadge = hasUnseenAchievement || hasUnseenInvitation || hasUnseenNews;
        mainActivity.binding.menuBadge.setVisibility(showBadge ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs one second after scheduleShakeGuard and watches a sleep session that has gone to the
     * background while the screen is unlocked; if the app stays away for about eight seconds, the
     * building fails.
     */
    private void startShakeGuard() {
        // Nothing happens in the foreground, on the lock screen or without a building, so locking
        // the phone during sleep never counts as leaving.
        if(!isAppInForeground() && !isKeyguardLocked() && data.currentBuilding != null)
        {
            Date now = new Date();
            // Two hours ahead; the guard only runs while the wake goal is more than that far away.
            Date endTimeOffset = new Date(System.currentTimeMillis() + 7200000L);

            // Example: sleep goal 23:00, wake goal 07:00. At 02:00 the sleep goal has passed and
            // 04:00 is before 07:00, so the guard starts; at 05:30, 07:30 is not before 07:00, so
            // it does not.
            if(shakeDisposable == null && AppStateful.state.getValue() == States.Sleeping &&
                    now.after(data.currentBuilding.getSleepGoal()) && endTimeOffset.before(data.currentBuilding.getWakeGoal()))
            {
                data.appData.addDebugInfo("睡觉时间退出前台，启动八秒防震机制：" + getAppImportance() + ", " + isKeyguardLocked());
                // The interval emits 0 at once and then one larger value each second; the value
                // serves as the elapsed-seconds count.
                shakeDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).v()
                        .r(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // The guard stops as soon as no recent background move is found
                                // for this package or the app is back in front, and the handle is
                                // cleared so a later leave can start a new guard.
                                if (!hasRecentForegroundEvent() || isAppInForeground()) {
                                    shakeDisposable.dispose();
                                    shakeDisposable = null;
                                    data.appData.addDebugInfo("已回到前台，防震机制取消：" + getAppImportance() + ", " + isKeyguardLocked());
                                } else if (aLong >= 8){
                                    data.appData.addDebugInfo("八秒防震持续时间结束进入cd，房子被震垮：" + getAppImportance() + ", " + isKeyguardLocked());
                                    shakeDisposable.dispose();
                                    shakeDisposable = null;
                                    AppStateful.state.setValue(States.Fail);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            } else if (AppStateful.state.getValue() == States.Prewake) {
                SleepANManager sleepManager = SleepANManager.INSTANCE;
                sleepManager.showWakeNotification(mainActivity);
            }
        }
    }

    /**
     * Reminds the user to plug in the phone right after sleep starts, unless the user chose never
     * to see it again or the phone is charging or full.
     */
    private void showChargeDialog()
    {
        if(mainActivity != null)
        {
            // Registering a null receiver for the battery broadcast returns its last sticky Intent
            // without subscribing to later changes, which gives a one-time battery status read.
            Intent batteryStatus = mainActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            UserDefault.Companion ud = UserDefault.Companion;
            boolean showChargeDialog = ud.getBoolean(mainActivity, UDKeys.SHOW_CHARGE_DIALOG.name(), true);
            if (batteryStatus != null && showChargeDialog) {
                // A missing status gives -1, which counts as not charging, so the dialog still
                // shows.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean itChanged = !(status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);

                // only shown while the phone is not charging
                if(itChanged)
                {
                    // The fragment tag is the duplicate check: a dialog that is already attached
                    // under the same tag blocks a second one.
                    if(mainActivity.getSupportFragmentManager().findFragmentByTag("ChargeDialog") != null)
                    {
                        return;
                    }

                    Pair<Integer, Integer> imageResIds = new Pair<>(R.drawable.charge_lightmode_android, R.drawable.charge_darkmode_android);
                    String title = mainActivity.getString(R.string.dialog_charge_title);
                    String text = mainActivity.getString(R.string.dialog_charge_context);
                    String confirm = mainActivity.getString(R.string.free_lottery_action);
                    String cancel = mainActivity.getString(R.string.do_not_show_again);

                    STInfoDialog chargeDialog = STInfoDialog.Companion.newInstance(imageResIds, title, text, null, confirm, false, cancel, "", false);

                    mainActivity.setChargeDialog(chargeDialog);
                    // The cancel options are set through the activity's reference, so later code
                    // in the activity works on this same dialog.
                    mainActivity.getChargeDialog().setCancelOptions(new Pair<>(true, true));
                    mainActivity.getChargeDialog().setNightMode(mainActivity, ThemeManager.INSTANCE.getTheme() instanceof NightTheme);
                    mainActivity.getChargeDialog().setOnSecondaryClick(new Function1<STInfoDialog, Unit>() {
                        @Override
                        public Unit invoke(STInfoDialog dialog) {
                            // The secondary button is the do-not-show-again action: it stores
                            // false under the same key read above, so later sessions skip the
                            // dialog.
                            UserDefault.Companion.putBoolean(mainActivity, UDKeys.SHOW_CHARGE_DIALOG.name(), false);
                            dialog.dismissAllowingStateLoss();
                            return Unit.INSTANCE;
                        }
                    });
                    mainActivity.getChargeDialog().setOnPrimaryClick(new Function1<STInfoDialog, Unit>() {
                        @Override
                        public Unit invoke(STInfoDialog dialog) {
                            dialog.dismissAllowingStateLoss();
                            return Unit.INSTANCE;
                        }
                    });
                    mainActivity.getChargeDialog().show(mainActivity.getSupportFragmentManager(), "ChargeDialog");
                }
            }
        }
    }

    /**
     * Shows the crash-report prompt first if one is pending, then, for users in the listed
     * countries, the updated-terms dialog when the remote terms revision is newer than the one
     * shown before. Every path that finishes clears dialogShowing, so syncData can run again.
     */
    private void checkTermsUpdate(final boolean force)
    {
        if(data.appData.showCrashReport())
        {
            // The flag is cleared before the prompt, so the re-entry from its callback takes the
            // terms branch instead of showing the prompt again.
            data.appData.setShowCrashReport(false);

            YFDialogNewKt.showCrashReportDialog(mainActivity.getSupportFragmentManager(), "crash_report_dialog", new Consumer<Boolean>() {
                @Override
                public void accept(Boolean agreed) {
                    // Re-enters with the same force value once the crash-report prompt returns,
                    // whatever the user answered.
                    checkTermsUpdate(force);
                }
            });
        }

        else
        {
            UserDefault.Companion ud = UserDefault.Companion;
            // The remote config value overrides this comma-separated country list; the default
            // applies only when no value is stored.
            String euRegionCodes = ud.getString(mainActivity, CCKeys.eu_region_codes.name(), "AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB");

            // The two-letter country from the default locale is matched against the list; an empty
            // country never matches, so users without a region set are treated as outside the
            // list.
            if(!Locale.getDefault().getCountry().isEmpty() && euRegionCodes.contains(Locale.getDefault().getCountry())) {
                // Both revisions fall back to the same default, so with neither value stored the
                // local one is not lower and no dialog appears.
                int remoteTermsRevision = ud.getInt(mainActivity, CCKeys.terms_revision.name(), 20180504);
                if(force) {
                    // Forced mode records the remote revision as already shown without opening a
                    // dialog; the declined tutorial prompt calls it this way.
                    ud.putInt(mainActivity, UDKeys.shown_terms_version.name(), remoteTermsRevision);
                    dialogShowing = false;
                } else {
                    int localTermsRevision = ud.getInt(mainActivity, UDKeys.shown_terms_version.name(), 20180504);
                    // The revision is recorded before the dialog opens, so the dialog appears once
                    // per remote revision even if the app closes before it is dismissed;
                    // dialogShowing is cleared only on dismiss.
                    if (localTermsRevision < remoteTermsRevision) {
                        ud.putInt(mainActivity, UDKeys.shown_terms_version.name(), remoteTermsRevision);
                        Dialog dialog = new TermsUpdatedDialog(mainActivity);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        });
                        dialog.show();
                    } else {
                        dialogShowing = false;
                    }
                }
            } else {
                dialogShowing = false;
            }
        }
    }

    /**
     * Ends the current session as a failure: the building is marked failed, given a bounded end
     * time and handed to the result screen, and the sleeping flag is cleared locally and on the
     * server.
     */
    private void giveUpBuilding() {
        SUDataManager sudm = CoreDataManager.getSuDataManager();

        // The in-memory building can be null after a restart, so the stored current building is
        // loaded before giving up.
        if (data.currentBuilding == null) {
            data.currentBuilding = Building.loadCurrent();
        }

        if (data.currentBuilding == null) {
            // With no building at all there is nothing to fail, and the screen simply returns to
            // Awake.
            AppStateful.state.setValue(States.Awake);
        } else {
            data.currentBuilding.markFailed();
            // The recorded end time is capped at twelve hours after the wake goal.
            Date delaySleepGoalDate = new Date(data.currentBuilding.getWakeGoal().getTime() + 43200000L);
            Date fakeEndTime = new Date();
            // A stored end time is kept only when it is not before the start time; otherwise the
            // current time is used.
            if (data.currentBuilding.getEndTime() != null && !data.currentBuilding.getEndTime().before(data.currentBuilding.getStartTime()))
            {
                fakeEndTime = data.currentBuilding.getEndTime();
            }

            // Example: wake goal 07:00, no stored end time, give-up at 22:00; the cap is 19:00, so
            // 19:00 is saved as the end time.
            if (fakeEndTime.after(delaySleepGoalDate)) {
                fakeEndTime = delaySleepGoalDate;
            }

            data.currentBuilding.setEndTime(fakeEndTime);

            SleepANManager sleepManager = SleepANManager.INSTANCE;
            // Cancels the notification with id 0 and then calls update on the notification
            // manager, which now sees the failed building.
            sleepManager.cancel(0);
            sleepManager.update();

            data.appData.addDebugInfo("哥吉拉出没，摁死了一栋房屋");

            Intent intent = new Intent(mainActivity, ResultActivity.class);
            // The failed building travels to the result screen as a parcel extra under the key the
            // finish path uses too.
            intent.putExtra("curBuilding", data.currentBuilding);
            mainActivity.startActivity(intent);
        }

        // set is_sleeping to false
        UserDefault.Companion.putBoolean(mainActivity, UDKeys.is_sleeping.name(), false);

        UserNao.updateUserSettingsNoRender(sudm.getUserId(), new UserModelWrapper(new UserModel("", true)))
                .a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                    @Override public void onSuccess(Response<Void> response) {}
                    @Override public void onError(Throwable e) {}
                });
    }

    /**
     * Returns the importance the activity manager reports for this app's process, or -1 when the
     * list is unavailable or has no matching process; only the debug messages read it.
     */
    private int getAppImportance()
    {
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();

        if(appProcessList == null)
        {
            return -1;
        }

        String packageName = mainActivity.getPackageName();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcessList)
        {
            if(appProcess.processName.equals(packageName))
            {
                return appProcess.importance;
            }
        }

        return -1;
    }

    /**
     * Looks through usage events from three seconds before to three seconds after now and returns
     * true only when this package had a MOVE_TO_BACKGROUND event in that window; on Android M and
     * later, the system must also report the app as inactive.
     */
    private boolean hasRecentForegroundEvent() {
        long startMillis = System.currentTimeMillis() - 3000;
        long stopMillis = startMillis + 6000;

        UsageEvents events = usageStatsManager.queryEvents(startMillis, stopMillis);
        boolean hasRecentForegroundEvent = false;
        while(events.hasNextEvent())
        {
            // A new Event is filled on each pass, because getNextEvent writes into the object it
            // is given.
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);

            if(event.getPackageName().equals(mainActivity.getPackageName()) &&
                    event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND)
            {
                hasRecentForegroundEvent = true;
            }
        }

        // On earlier versions isAppInactive does not exist, so only the event check applies there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasRecentForegroundEvent = hasRecentForegroundEvent &&
                    usageStatsManager.isAppInactive(mainActivity.getPackageName());
        }

        return hasRecentForegroundEvent;
    }

    /**
     * Decides from the running-process list whether the app counts as visible; the shake guard,
     * the Presleep check and the automatic theme all depend on it.
     */
    private boolean isAppInForeground()
    {
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();

        // A null process list counts as foreground, so with no data the shake guard never starts
        // and Presleep goes on to start sleep.
        if(appProcessList == null)
        {
            return true;
        }

        String packageName = mainActivity.getPackageName();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcessList)
        {
            // This app's own process counts as visible at any of these three fixed importance
            // codes.
            if((appProcess.importance == 100
                    || appProcess.importance == 325
                    || appProcess.importance == 125)
                    && appProcess.processName.equals(packageName))
            {
                return true;
            }

            else if(Build.VERSION.SDK_INT >= 28 &&
                    appProcess.importance == 300)
            {
                return true;
            }

            else if(Build.VERSION.SDK_INT < 28 &&
                    appProcess.importance == 150)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True while the lock screen is showing; callers use it to avoid treating a locked phone as
     * having left the app.
     */
    private boolean isKeyguardLocked()
    {
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Runs onProceed, but the first time also shows a reminder to stay in the app and proceeds
     * only from that dialog's confirm action.
     */
    private void runWithKeepForegroundCheck(final Consumer<Unit> onProceed)
    {
        if(data.appData.showKeepForeground())
        {
            // The flag is cleared before the reminder opens, so it appears at most once even if
            // the user backs out of it.
            data.appData.setShowKeepForeground(false);
            new YFAlertDialog(mainActivity, R.string.do_not_leave_app_reminder_title, R.string.do_not_leave_app_reminder_content, new Consumer<Unit>()
            {
                @Override
                public void accept(Unit unit)
                {
                    try
                    {
                        // Any exception thrown by onProceed is swallowed here and in the direct
                        // call below, so a failure while starting sleep gives no message.
                        onProceed.accept(Unit.INSTANCE);
                    }

                    catch (Throwable t)
                    {

                    }
                }
            }, null).show(mainActivity);
        }

        else
        {
            try
            {
                onProceed.accept(Unit.INSTANCE);
            }

            catch (Throwable t)
            {

            }
        }
    }

    /**
     * Runs the first-launch walkthrough: three coachmarks on the goal times, the alarm time and
     * the alarm toggle, and then, from the consumer given to the sequence, a prompt asking whether
     * to open the tutorial.
     */
    private void showMainCoachmarks()
    {
        // Coachmark offset is 2.5% of screen width; a 1080-pixel-wide screen gives 27.
        final int offset = Math.round(ActivityData.screenSize.x * 0.025F);
        Handler showMainCoachmarks = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs the sequence after the current message has finished,
        // rather than in the middle of the caller's work.
        showMainCoachmarks.post(new Runnable() {
            @Override public void run() {
                new YFCMSequence(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {
                        new YFAlertDialog(mainActivity, R.string.ask_to_show_tutorial_title
                                , R.string.ask_to_show_tutorial_content
                                , R.string.confirm
                                , new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                FIRAnalytics.log(CustomAction.tutorialPrompt.withValue(true));
                                mainActivity.startActivity(new Intent(mainActivity, TutorialDetailActivity.class));
                                // Accepting opens the tutorial and clears both flags; the terms
                                // check is not run on this path.
                                tutorialShowing = false;
                                dialogShowing = false;
                            }
                        }
                        , new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                FIRAnalytics.log(CustomAction.tutorialPrompt.withValue(false));

                                // Declining records the current terms revision as shown without a
                                // dialog, and checkTermsUpdate clears dialogShowing on its way
                                // out.
                                checkTermsUpdate(true);
                                tutorialShowing = false;
                            }
                        }).show(mainActivity);
                    }
                },
                        new YFCoachmark(mainActivity.getWindow(), mainActivity.binding.goalTimeView, offset
                        , mainActivity.getString(R.string.coach_mark_main_view_bedtime_wake_up_time)),
                        new YFCoachmark(mainActivity.getWindow(),
                                mainActivity.binding.alarmView.getTimeCircle().getTimeText(), offset
                        , mainActivity.getString(R.string.coach_mark_alarm)),
                        new YFCoachmark(mainActivity.getWindow(),
                                mainActivity.binding.alarmView.getTimeCircle().getRabbit(), offset
                        , mainActivity.getString(R.string.coach_mark_alarm_toggle)))
                        .start();
            }
        });
    }

    /**
     * Starts a sleep session: picks the building type, rolls the goals forward, saves a new
     * building that starts at the earlier of now and the bedtime goal, moves to Sleeping, and
     * marks the user as sleeping locally and on the server with a UTC timestamp.
     */
    private void startSleep() {
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        int nextBuildingGid = sudm.getNextBuildingGid();

        // No chosen next building (a gid of zero or less) falls back to a random type.
        if(nextBuildingGid <= 0)
        {
            nextBuildingGid = BuildingTypes.INSTANCE.random(null).getGid();
        }

        BuildingType curBuildingType = BuildingTypes.INSTANCE.getByGid(nextBuildingGid);
        // The goals are rolled forward first, so the bedtime and wake values stored in the
        // building belong to the session starting now.
        updateGoalTimes();

        // The start time never lies after the bedtime goal. Example: goal 23:00; a tap at 22:30
        // starts at 22:30, a tap at 23:05 starts at 23:00.
        Date bedtime = new Date(Math.min(System.currentTimeMillis(), data.goals[0].getTimeInMillis()));

        int g_sh = data.goals[0].get(Calendar.HOUR_OF_DAY);
        int g_sm = data.goals[0].get(Calendar.MINUTE);
        int g_h = data.goals[1].get(Calendar.HOUR_OF_DAY);
        int g_m = data.goals[1].get(Calendar.MINUTE);

        // The building stores the goal hours and minutes, not Calendar dates; the last argument is
        // null, and finishBuilding later passes the end time to finish.
        data.currentBuilding = new Building(curBuildingType.getGid(), g_sh, g_sm, g_h, g_m, bedtime, null);

        // Saving makes the building the one Building.loadCurrent returns, which lets restoreState
        // resume it after the app restarts.
        data.currentBuilding.save();

        // The change to Sleeping reaches observeState, which hides the footer, locks the drawer,
        // may start the achievement timer and may take the wake lock.
        AppStateful.state.setValue(States.Sleeping);
        SleepANManager sleepManager = SleepANManager.INSTANCE;
        sleepManager.update();

        sleepManager.getAlarmSubject().onNext(false);
        sleepManager.getSleepSubject().onNext(true);

        BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.construct_building));

        UserDefault.Companion.putBoolean(mainActivity, UDKeys.is_sleeping.name(), true);

        // ISO-8601 form with milliseconds in UTC and a US locale, so the server gets the same
        // digits whatever the device language.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        String sleepAt = df.format(now.getTime());

        // set is_sleeping to true
        UserNao.updateUserSettingsNoRender(sudm.getUserId(), new UserModelWrapper(new UserModel(sleepAt, true)))
                .a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                    @Override public void onSuccess(Response<Void> response) {}
                    @Override public void onError(Throwable e) {}
                });
    }

    /**
     * Completes the session with the current time as the end, returns to Awake and opens the shake
     * screen, or the result screen directly when shaking is disabled, then clears the sleeping
     * flag locally and on the server.
     */
    private void finishBuilding() {
        SUDataManager sudm = CoreDataManager.getSuDataManager();

        // After a restart only the stored copy may exist, so it is loaded before finishing.
        if(data.currentBuilding == null)
        {
            data.currentBuilding = Building.loadCurrent();
        }

        data.currentBuilding.finish(new Date());

        // Awake is set before the next screen opens, so observeState releases the wake lock and
        // shows the footer behind it.
        AppStateful.state.setValue(States.Awake);

        Bundle b = new Bundle();
        b.putParcelable("curBuilding", data.currentBuilding);

        SleepANManager sleepManager = SleepANManager.INSTANCE;
        sleepManager.cancel(0);
        sleepManager.update();

        data.appData.addDebugInfo("房屋完工");

        Intent intent;
        ShakingDifficulty sd = data.appData.getShakingDifficulty();
        // The difficulty setting decides whether the user must shake the phone first; both screens
        // get the building under the same extra key.
        if(sd == ShakingDifficulty.disable) {
            intent = new Intent(mainActivity, ResultActivity.class);
        } else {
            intent = new Intent(mainActivity, ShakeActivity.class);
        }
        intent.putExtra("curBuilding", data.currentBuilding);
        mainActivity.startActivity(intent);

        // set is_sleeping to false
        UserDefault.Companion.putBoolean(mainActivity, UDKeys.is_sleeping.name(), false);

        UserNao.updateUserSettingsNoRender(sudm.getUserId(), new UserModelWrapper(new UserModel("", true)))
                .a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                    @Override public void onSuccess(Response<Void> response) {}
                    @Override public void onError(Throwable e) {}
                });
    }

    /**
     * Opens one invitation dialog at a time; the activity keeps the instance, and the dismiss
     * callback clears it.
     */
    private void showCircleInviteDialog(final String inviterName, final String inviterAvatar, final String circleTitle) {
        if(mainActivity.canShowDialog() && mainActivity.getSocialInvitationDialog() == null) {
            // The stored invitation is removed before showing, so checkCircleInvitation does not
            // open it again on a later resume.
            UserDefault.Companion.remove(mainActivity, UDKeys.circle_invitation.name());
            SocialInvitationDialog socialInvitationDialog = new SocialInvitationDialog(circleTitle, inviterName, inviterAvatar, new Consumer<Void>() {
                @Override
                public void accept(Void aVoid) throws Throwable {
                    mainActivity.setSocialInvitationDialog(null);
                }
            });
            mainActivity.setSocialInvitationDialog(socialInvitationDialog);
            mainActivity.getSocialInvitationDialog().show(mainActivity.getSupportFragmentManager(), "circle invite dialog");
        }
    }

    /**
     * When the need-judge flag is set, fetches achievements, marks any newly unlocked ones as
     * shown, publishes whether any are unclaimed, and shows one dialog for a single new unlock or
     * a summary alert for several.
     */
    public void judgeAchievements() {
        if(data.appData.getNeedJudgeAchievement()) {
            AchievementNao.fetchAchievements(true).h(new Function<Response<List<Achievement>>, Response<List<Achievement>>>() {
                @Override
                public Response<List<Achievement>> apply(Response<List<Achievement>> listResponse) throws Throwable {
                    // The function given to h clears the flag and returns the response unchanged.
                    data.appData.setNeedJudgeAchievement(false);
                    return listResponse;
                }
            }).i(AndroidSchedulers.mainThread()).a(new YFAutoDisposeSingleObserver<Response<List<Achievement>>>() {
                @Override
                public void onSuccess(Response<List<Achievement>> response) {
                    if(response.isSuccessful()) {
                        List<Achievement> achievements = response.body();
                        if(achievements != null) {
                            List<Achievement> showedAchievements = new ArrayList<>();
                            Set<Integer> shownAchievements = data.suDataManager.getShownAchievements();
                            boolean achievementUnclaimed = false;

                            for(Achievement a : achievements) {
                                // An achievement is new when its state is unlocked, compared
                                // ignoring case, and its id is not yet in the shown set.
                                if(!shownAchievements.contains(a.getId()) && a.getState().equalsIgnoreCase(AchievementState.unlocked.name())) {
                                    showedAchievements.add(a);
                                    // Ids are stored as shown before the activity-active check, so
                                    // achievements found while the activity is inactive are not
                                    // offered again by a later call.
                                    data.suDataManager.addShownAchievements(a.getId());
                                }

                                // The unclaimed flag is true for any unlocked achievement,
                                // including ones shown before, which keeps the side-menu badge on
                                // until each is claimed.
                                achievementUnclaimed = achievementUnclaimed || a.getState().equalsIgnoreCase(AchievementState.unlocked.name());
                            }

                            AchievementNao.achievementUnclaimed.setValue(achievementUnclaimed);

                            if(mainActivity.isActive()) {
                                // Exactly one new unlock opens its own dialog; two or more share
                                // one generic alert; none shows nothing.
                                if(showedAchievements.size() == 1) {
                                    new AchievementDialog(mainActivity, showedAchievements.get(0), null)
                                            .show(mainActivity.getSupportFragmentManager(), "achievement_dialog");

                                } else if(showedAchievements.size() > 1) {
                                    new YFAlertDialog(mainActivity, -1, R.string.achievement_multiple_unlock_text)
                                            .show(mainActivity);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {}
            });
        }
    }

    /**
     * Rebuilds the state after the activity starts: a stored in-progress building restores the
     * saved state, then out-of-range cases are corrected; with no building the state is Awake.
     */
    public void restoreState() {
        data.currentBuilding = Building.loadCurrent();

        data.appData.addDebugInfo("主画面初始化，侦测是否有进行中的房子：" + (data.currentBuilding != null));

        if(data.currentBuilding != null)
        {
            data.appData.addDebugInfo("有进行中的房子，开始复原状态：" + data.appData.getMainState().name());
            // The saved value is the one observeState writes on every change.
            AppStateful.state.setValue(data.appData.getMainState());

            // A building paired with Awake or Presleep cannot be a live session, so it is made
            // inactive and dropped.
            if(AppStateful.state.getValue() == States.Awake || AppStateful.state.getValue() == States.Presleep)
            {
                data.appData.addDebugInfo("重启应用于诡异的时间，忽略穿越的房屋");
                data.currentBuilding.setActive(false);
                AppStateful.state.setValue(States.Awake);
                data.currentBuilding = null;
            }

            else if(AppStateful.state.getValue() == States.Sleeping || AppStateful.state.getValue() == States.Prewake)
            {
                // With avoidBuildingFail on, a session restored mid-sleep is judged by its wake
                // goal instead of failing at once.
                if(data.appData.getAvoidBuildingFail())
                {
                    // Window from ten minutes ago to two hours ahead, the same bounds the ticker
                    // uses to enter and leave Prewake.
                    Date maxWakeAfter = new Date(System.currentTimeMillis() + 7200000L);
                    Date minWakeAfter = new Date(System.currentTimeMillis() - 600000L);

                    data.appData.addDebugInfo("时间资讯：" + maxWakeAfter + ", " + minWakeAfter);
                    data.appData.addDebugInfo("目标时间：" + data.currentBuilding.getWakeGoal());

                    // Example: wake goal 07:00, restart at 06:00; 08:00 is after it and 05:50
                    // before it, so Prewake. A restart at 04:00 satisfies neither test and keeps
                    // the restored state.
                    if(maxWakeAfter.after(data.currentBuilding.getWakeGoal()) && minWakeAfter.before(data.currentBuilding.getWakeGoal()))
                    {
                        // wake goal is less than two hours ahead and under ten minutes past
                        data.appData.addDebugInfo("已经可以起床惹");
                        AppStateful.state.setValue(States.Prewake);
                    }

                    else if(minWakeAfter.after(data.currentBuilding.getWakeGoal()))
                    {
                        // 超过起床时间十分钟，拆迁大队

                        data.appData.addDebugInfo("超过时间啦！！");
                        AppStateful.state.setValue(States.Fail);
                    }
                }

                else
                {
                    // Without avoidBuildingFail, any restart during Sleeping or Prewake fails the
                    // building.
                    data.appData.addDebugInfo("kill app kill building");
                    AppStateful.state.setValue(States.Fail);
                }
            }
        }

        else
        {
            // With no stored building the screen starts from Awake, whatever state was saved.
            AppStateful.state.setValue(States.Awake);
        }
    }

    /**
     * Reads an invitation stored as a JSON object and opens the invitation dialog, except while
     * sleeping or without a logged-in user id above zero.
     */
    public void checkCircleInvitation() {
        // check if there's an unseen circle invitation
        String circleInvitation = UserDefault.Companion.getString(mainActivity, UDKeys.circle_invitation.name(), "");
        Log.e("===", "check circle invitation : " + circleInvitation + ", state : " + AppStateful.state.getValue().name());
        if(!circleInvitation.equals("") && AppStateful.state.getValue() != States.Sleeping && data.suDataManager.getUserId() > 0) {
            // parse json
            try {
                Map<String, String> contents = new HashMap<>();
                JSONObject object = new JSONObject(circleInvitation);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Every value is turned into a string, so numbers and nested objects in the
                    // payload do not break the map.
                    String value = String.valueOf(object.get(key));
                    contents.put(key, value);
                }
                Log.e("===", "try to show dialog");
                // Missing keys give null arguments to the dialog.
                showCircleInviteDialog(contents.get("name"), contents.get("avatar"), contents.get("circle_title"));
            } catch (Exception e) {
                // Bad JSON is logged and dropped; the stored invitation stays, because only
                // showCircleInviteDialog removes it.
                Log.e("===", "error : " + e.toString());
            }
        }
    }

    /**
     * A stored wonder title is shown only in Awake, so the dialog waits while a session is
     * running.
     */
    public void checkCircleWonderBuilt() {
        String wonderBuiltTitle = UserDefault.Companion.getString(mainActivity, UDKeys.circle_wonder_built.name(), "");
        if(!wonderBuiltTitle.equals("") && AppStateful.state.getValue() == States.Awake)
            showCircleWonderBuiltDialog();
    }

    /**
     * The first launch runs the coachmarks, which flag both tutorialShowing and dialogShowing;
     * later calls run the terms check unless the tutorial prompt is still open.
     */
    public void showInitialDialogs() {
        if(data.appData.showMainViewCM())
        {
            data.appData.setShowMainViewCM(false);
            tutorialShowing = true;
            dialogShowing = true;
            showMainCoachmarks();
        }
        else if(!tutorialShowing) {
            // dialogShowing stays true until checkTermsUpdate ends, so syncData waits for it.
            dialogShowing = true;
            checkTermsUpdate(false);
        }
    }

    /**
     * For premium users, shows the dialog of every event type that has a dialog resource, is
     * active and is due this year; several can open one after another.
     */
    public void showEventDialogs() {
        if(data.appData.isPremium())
        {
            EventType[] eventTypes = EventType.values();

            for(EventType eventType : eventTypes)
            {
                if(eventType.getDialogRes() > 0 && eventType.isActive() && data.appData.showEventDialog(eventType))
                {
                    // The year is recorded before showing, so each event dialog appears at most
                    // once a year even if the app closes while it is open.
                    data.appData.setShownEventYearToCurrentYear(eventType);
                    EventDialog eventDialog = new EventDialog(mainActivity, eventType
                            , new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) {
                            FIRAnalytics.log(CustomNavigation.eventDialog);
                        }
                    });
                    eventDialog.show();
                }
            }
        }
    }

    /**
     * Picks ground and tree images for the holiday theme and the day or dark theme, swaps the tree
     * for a circle shortcut when the user has a circle, and tints both images with the theme's
     * filter color.
     */
    public void updateBackground() {
        Theme theme = ThemeManager.INSTANCE.getTheme();

        // The same test as updateHolidayDecor, so the decoration and the background switch
        // together.
        boolean isUsingHolidayTheme = EventType.christmas_theme.isActive() && data.appData.getHolidayTheme();
        if(isUsingHolidayTheme)
        {
            // Any theme that is not a DayTheme gets the dark holiday images.
            if(theme instanceof DayTheme)
            {
                mainActivity.binding.groundImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.main_view_ground_xmas));
                mainActivity.binding.treeImage.setImageResource(R.drawable.mainview_tree_xmas);
            }

            else
            {
                mainActivity.binding.groundImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.main_view_ground_xmas_dark));
                mainActivity.binding.treeImage.setImageResource(R.drawable.mainview_tree_xmas_dark);
            }
        }

        else
        {
            mainActivity.binding.groundImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.main_view_ground));
            mainActivity.binding.treeImage.setImageResource(R.drawable.mainview_tree_normal);
        }

        // A non-empty circle snapshot means the user is in a circle; the tree then shows the
        // shortcut image, and a tap on it opens the circle.
        if(!UserDefault.Companion.getString(mainActivity, UDKeys.current_circle_snapshot.name(),"").isEmpty()) {
            mainActivity.binding.treeImage.setImageResource(R.drawable.circle_shortcut);
            compositeDisposables.add(RxView.a(mainActivity.binding.treeImage)
                    .z(stateTapFilter)
                    .Y(100, TimeUnit.MILLISECONDS)
                    .L(AndroidSchedulers.mainThread())
                    .T(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) {
                            mainActivity.openCircle();
                        }
                    }));
        }else {
            // Without a circle the click listener is cleared, so the plain tree does nothing when
            // tapped.
            mainActivity.binding.treeImage.setOnClickListener(null);
        }

        // The color filter is applied after the image choice, so it covers the holiday, normal and
        // shortcut images alike.
        mainActivity.binding.groundImage.setColorFilter(theme.getFilterColor());
        mainActivity.binding.treeImage.setColorFilter(theme.getFilterColor());
    }

    /**
     * Shows the removed-from-circle dialog when the kickedOut flag is set; the dialog is built
     * once and kept by the activity until dismissed.
     */
    public void showKickedOutDialog() {
        if(data.kickedOut.get()) {
            if (mainActivity.getKickedOutDialog() == null) {
                mainActivity.setKickedOutDialog(new KickedOutDialog(mainActivity, null));
                mainActivity.getKickedOutDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mainActivity.setKickedOutDialog(null);
                    }
                });
            }
            // The flag is cleared only after the dialog is shown, so a call made while dialogs are
            // blocked leaves it set, and a later call shows it.
            if (mainActivity.canShowDialog()) {
                mainActivity.getKickedOutDialog().show();
                data.kickedOut.set(false);
            }
        }
    }

    /**
     * Offers the review prompt to a logged-in user while the building type with gid 91 exists and
     * is still locked, and only within an hour after a successful building ended.
     */
    public void showReviewBeggar() {
        final BuildingType buildingType = BuildingTypes.INSTANCE.getByGid(91);
        if (data.suDataManager.getUserId() > 0 && buildingType != null && !buildingType.isUnlocked()) {
            Building building = Building.getLatest();

            if (building != null && building.isSuccess()) {

                Date nowTime = new Date();
                Date buildingEndTime = building.getEndTime();
                // One hour before now.
                Date wakeTooLongTime = new Date(nowTime.getTime() - 3600000L);

                // Example: building ended 07:30; at 08:10 the end lies within the last hour and
                // the prompt shows; at 08:31 it does not.
                if (nowTime.after(buildingEndTime) && wakeTooLongTime.before(buildingEndTime)) {
                    boolean nightModeOn = ThemeManager.INSTANCE.getTheme() instanceof NightTheme;
                    STReviewBeggar beggar = STReviewBeggar.Companion.getInstance(mainActivity);
                    beggar.showFreeReward(mainActivity, nightModeOn, new STRBClickCallback() {
                        @Override
                        public void onClick(@NonNull ActionType actionType) {
                            // Only the BUTTON action goes on to the rating handler, which also
                            // receives the locked building type.
                            if (actionType == ActionType.BUTTON) {
                                ReviewBeggarUtils.INSTANCE.onRateClicked(mainActivity, buildingType, null);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Prompts once for each newer remote build number, and opens the store page when the user
     * confirms.
     */
    public void checkNewVersion() {
        UserDefault.Companion ud = UserDefault.Companion;
        int remoteBuildNumber = ud.getInt(mainActivity, CCKeys.build_number.name(), 30400000);
        // The default equals the threshold, so without a remote value the prompt never appears.
        if (remoteBuildNumber > 30400000) {
            if(data.appData.getLastUpdateVersionReminder() < remoteBuildNumber)
            {
                // The number is recorded before the dialog opens, so dismissing it or closing the
                // app does not bring it back for the same build.
                data.appData.setLastUpdateVersionReminder(remoteBuildNumber);
                YFAlertDialog dialog = new YFAlertDialog(mainActivity, -1, R.string.new_version_released, new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {
                        try {
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW
                                    , Uri.parse("market://details?id=" + mainActivity.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            // Without an app that handles the market URI, the same package page
                            // opens as a web address.
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW
                                    , Uri.parse("https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
                        }
                    }
                }, new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {

                    }
                });
                dialog.show(mainActivity);
            }
        }
    }

    /**
     * Starts a ten-minute timer, unless one is already running or achievement 3 is already marked
     * shown; when it fires, achievement 3 is unlocked on the server and the need-judge flag is
     * set.
     */
    public void scheduleAchievementCheck() {
        Set<Integer> shownAchievements = data.suDataManager.getShownAchievements();
        if(timerDisposable == null && !shownAchievements.contains(3)) {
            Single.timer(10, TimeUnit.MINUTES).a(new SingleObserver<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The handle is stored as soon as the observer is subscribed, so a second call
                    // within the ten minutes sees it and does nothing.
                    timerDisposable = d;
                }

                @Override
                public void onSuccess(Long aLong) {
                    AchievementNao.unlockAchievement(3).a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            // Setting the flag makes the next judgeAchievements call fetch the
                            // list and show the unlock.
                            data.appData.setNeedJudgeAchievement(true);
                        }

                        @Override
                        public void onError(Throwable e) {}
                    });
                }

                @Override
                public void onError(Throwable e) {}
            });
        }
    }

    /**
     * Syncs remote data only in Awake and with no tutorial or first-run dialog open, and treats a
     * circle snapshot that disappears during the sync as being removed from the circle.
     */
    public void syncData() {
        // Captured before the sync starts, so the success callback can compare it with the state
        // afterwards.
        final boolean hadCircle = !UserDefault.Companion.getString(mainActivity, UDKeys.current_circle_snapshot.name(), "").equals("");
        if (AppStateful.state.getValue() == States.Awake && !tutorialShowing && !dialogShowing) {
            SyncManager.sync(new Consumer<Unit>() {
                @Override
                public void accept(Unit unit) {
                    if (data.suDataManager.getUserId() > 0) {
                        boolean hasCircle = !UserDefault.Companion.getString(mainActivity, UDKeys.current_circle_snapshot.name(), "")
                                .equals("");
                        // the circle snapshot vanished with this sync
                        if (hadCircle && !hasCircle) {
                            data.kickedOut.set(true);
                            showKickedOutDialog();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Sync errors show the no-connection dialog only for a logged-in user.
                    if (data.suDataManager.getUserId() > 0) {
                        mainActivity.showErrorDialog(R.string.internet_connection_dialog_title,
                                R.drawable.error_no_wifi,
                                R.string.internet_connection_dialog_description);
                    }
                }
            });
        }
    }

    /**
     * Delays the shake-guard check by one second on the main looper, so it runs after the current
     * message has finished.
     */
    public void scheduleShakeGuard() {
        Handler startShakeGuard = new Handler(Looper.getMainLooper());
        startShakeGuard.postDelayed(new Runnable() {
            @Override
            public void run() {
                startShakeGuard();
            }
        }, 1000);
    }

    /**
     * Unregister failures, such as a receiver that was never registered, are swallowed, so this
     * can be called more than once.
     */
    public void unregisterDebugReceiver() {
        try {
            mainActivity.unregisterReceiver(data.receiver);
        } catch (Exception e) {}
    }

    /**
     * Disposes the pending timer and clears the handle, which allows scheduleAchievementCheck to
     * start a new one.
     */
    public void cancelAchievementCheck() {
        if(timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Calls the base release first, then recycles each bitmap decoded here that is not already
     * recycled.
     */
    @Override
    public void release() {
        super.release();

        for(Bitmap b : bitmaps) {
            if(b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Updates the circle row's badge, then the menu-button badge.
     */
    public void updateCircleBadge() {
        // getChildAt counts the list's current child views, so the enum ordinal finds the row only
        // while children line up with item positions; a null view or holder skips the row update.
        View circleMenuView = mainActivity.binding.sideMenuList.getChildAt(SideMenuItem.circle.ordinal());
        if(circleMenuView != null) {
            MainActivity.SideMenuVH vh =
                    (MainActivity.SideMenuVH) mainActivity.binding.sideMenuList.g0(circleMenuView);

            if(vh != null) {
                UserDefault.Companion ud = UserDefault.Companion;
                boolean hasUnseenInvitation = ud.getString(mainActivity, UDKeys.current_circle_snapshot.name(),"").equals("") &&
                        ud.getBoolean(mainActivity, UDKeys.has_unseen_invitation.name(), false);
                vh.getBadge().setVisibility(hasUnseenInvitation ? View.VISIBLE : View.INVISIBLE);
            }
        }
        updateSideMenuBadge();
    }

    public void updateNewsBadge() {
        View newsMenuView = mainActivity.binding.sideMenuList.getChildAt(SideMenuItem.news.ordinal());
        if(newsMenuView != null) {
            MainActivity.SideMenuVH vh =
                    (MainActivity.SideMenuVH) mainActivity.binding.sideMenuList.g0(newsMenuView);

            if(vh != null) {
                UserDefault.Companion ud = UserDefault.Companion;
                boolean hasUnseenNews = ud.getBoolean(mainActivity, UDKeys.has_unseen_news.name(), false);
                vh.getBadge().setVisibility(hasUnseenNews ? View.VISIBLE : View.INVISIBLE);
            }
        }
        updateSideMenuBadge();
    }

    /**
     * Resets the goals to the default sleep window and pushes them to the alarm dial and the two
     * time labels, along with the stored alarm time.
     */
    public void refreshTimeDisplay() {
        data.goals = YFTime.getDefaultSleepWindow();

        SUDataManager sudm = CoreDataManager.getSuDataManager();

        int g_sh = data.goals[0].get(Calendar.HOUR_OF_DAY);
        int g_sm = data.goals[0].get(Calendar.MINUTE);
        int g_h = data.goals[1].get(Calendar.HOUR_OF_DAY);
        int g_m = data.goals[1].get(Calendar.MINUTE);

        // Goals become minutes after midnight for the angle conversion. Example: 22:30 gives 1350
        // and 06:45 gives 405.
        int goal_start = g_sh * 60 + g_sm;
        int goal_end = g_h * 60 + g_m;

        // The alarm Calendar starts from the wake-goal date and takes the stored 12-hour values;
        // stored PM with hour 7 and minute 30 gives 19:30 on that date.
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(data.goals[1].getTime());
        alarmTime.set(Calendar.AM_PM, sudm.getAlarmAmPm());
        alarmTime.set(Calendar.HOUR, sudm.getAlarmHour());
        alarmTime.set(Calendar.MINUTE, sudm.getAlarmMinute());

        Log.e("====", "alarm str : " + alarmTime.getTime().toString());

        // The last argument is true when the wake goal is before bedtime or more than twelve hours
        // after it. Example: 22:00 to 07:00 the next day is 9 hours, so false; 20:00 to 09:00 is
        // 13 hours, so true.
        mainActivity.binding.alarmView.setGoals(YFMath.toAngle(goal_start), YFMath.toAngle(goal_end)
                , data.goals[0].get(Calendar.AM_PM) == Calendar.AM
                , data.goals[1].get(Calendar.AM_PM) == Calendar.AM
                , data.goals[1].before(data.goals[0]) || (data.goals[1].getTimeInMillis() - data.goals[0].getTimeInMillis()) > 43200000L);
        mainActivity.binding.alarmView.setupAlarm(alarmTime);

        mainActivity.binding.bedtimeText.setTimeText(data.goals[0]);
        mainActivity.binding.wakeTimeText.setTimeText(data.goals[1]);

        // Presleep drops back to Awake, so the ticker tests the new goals from scratch.
        if (AppStateful.state.getValue() == States.Presleep) {
            AppStateful.state.setValue(States.Awake);
        }

        SleepANManager.INSTANCE.getSleepSubject().onNext(false);
    }

    /**
     * Starts one ticker that drives three subscribers: the state machine below, the alarm view and
     * the action panel.
     */
    public void startStateTicker() {
        // Emits 0 at once and then a larger value each second; the values themselves are unused,
        // and each tick reads the clock.
        Flowable<Long> timeTicker = Flowable.interval(0, 1, TimeUnit.SECONDS, Schedulers.c())
                .v()
                .r(AndroidSchedulers.mainThread());
        compositeDisposables.add(timeTicker.B(new Consumer<Long>() {
            @Override
            public void accept(Long aLong)
            {
                long millisNow = System.currentTimeMillis();
                Date nowTime = new Date(millisNow);

                // The automatic theme is re-applied only while the app is visible, dayThemeMode is
                // on and no manual theme is set.
                if(dayThemeMode && isAppInForeground()) {
                    ThemeManager themeManager = ThemeManager.INSTANCE;
                    if (!themeManager.isManual()) {
                        themeManager.setTheme(themeManager.getAutoTheme(mainActivity));
                    }
                }

                // The dial's arc is enabled only within twelve hours on either side of the wake
                // goal.
                boolean isAboutSleep = Math.abs(nowTime.getTime() - data.goals[1].getTimeInMillis()) <= 43200000L;
                mainActivity.binding.alarmView.setArcEnabled(isAboutSleep);

                switch (AppStateful.state.getValue())
                {
                    case Awake:
                    {
                        // Bounds relative to now: one minute ago for the late tooltip, ten minutes
                        // ago and two hours ahead for entering Presleep.
                        Date lateTooltipAfter = new Date(millisNow - 60000L);
                        Date minSleepAfter = new Date(millisNow - 600000L);
                        Date maxSleepAfter = new Date(millisNow + 7200000L);

                        // Example: bedtime 23:00, now 21:30; 23:30 is after it and 21:20 before
                        // it, so the goals are rolled and Presleep begins. At 20:59, 22:59 is not
                        // after 23:00, and the state stays Awake.
                        if(data.goals != null && maxSleepAfter.after(data.goals[0].getTime()) && minSleepAfter.before(data.goals[0].getTime())) {
                            updateGoalTimes();

                            // The test is repeated after updateGoalTimes, because rolling the
                            // goals forward may move bedtime out of the window.
                            if (data.goals != null && maxSleepAfter.after(data.goals[0].getTime()) && minSleepAfter.before(data.goals[0].getTime())) {
                                data.appData.addDebugInfo("就寝时辰前两小时已到，进入可睡觉状态");
                                AppStateful.state.setValue(States.Presleep);
                            }
                            break;
                        }

                        if(data.goals != null && nowTime.after(data.goals[0].getTime())) {
                            if (lateTooltipAfter.before(data.goals[0].getTime())) {
                                // The tooltip is built only when none is open, dialogs are allowed
                                // and the show flag is set; the activity keeps it so later ticks
                                // can dismiss it.
                                if (mainActivity.getBedtimeTooltip() == null && mainActivity.canShowDialog() && data.showBedtimeTooltip.get()) {

                                    mainActivity.setBedtimeTooltip(YFTooltip
                                            .create(mainActivity.getWindow(), mainActivity.getString(R.string.failed_to_reach_bedtime_goal_label))
                                            .textColor(-1)
                                            .direction(YFTooltip.Direction.TOP)
                                            .anchor(mainActivity.binding.actionPanel.stateLabel)
                                            .margins(10, 0)
                                            .maxWidth(ActivityData.screenSize.x / 2)
                                            .build());

                                    mainActivity.getBedtimeTooltip().show();
                                }
                                break;
                            }
                            // Once bedtime lies more than a minute in the past, any open bedtime
                            // tooltip is dismissed.
                            if (mainActivity.getBedtimeTooltip() != null) {
                                mainActivity.getBedtimeTooltip().dismiss();
                            }
                        }
                        break;
                    }

                    case Presleep:
                    {
                        Date minSleepAfter = new Date(millisNow - 600000L);
                        // Bedtime more than ten minutes ago ends Presleep. Example: bedtime 23:00;
                        // at 23:10:01 the goals are rolled and the test repeated.
                        if(data.goals != null && minSleepAfter.after(data.goals[0].getTime())) {
                            updateGoalTimes();

                            if (data.goals != null && minSleepAfter.after(data.goals[0].getTime())) {
                                data.appData.addDebugInfo("就寝时辰已到，检查是否在前台可盖房子：" + hasRecentForegroundEvent() + ", " + isAppInForeground());
                                // Still past bedtime, outside the app and unlocked: no session
                                // starts and the state returns to Awake; in the app or on the lock
                                // screen, sleep starts on its own.
                                if (!isAppInForeground() && !isKeyguardLocked()) {
                                    data.appData.addDebugInfo("睡前状态超过睡觉时间");
                                    AppStateful.state.setValue(States.Awake);
                                    break;
                                }
                                data.appData.addDebugInfo("在前台，进入睡眠状态");
                                startSleep();
                            }
                        }
                        break;
                    }

                    case Sleeping:
                    {
                        Date maxWakeAfter = new Date(millisNow + 7200000L);
                        // The wake goal is within two hours. Example: wake 07:00; at 05:00:01, now
                        // plus two hours is 07:00:01, which is after the goal, so Prewake begins.
                        if(data.currentBuilding != null && maxWakeAfter.after(data.currentBuilding.getStartTime())
                                && maxWakeAfter.after(data.currentBuilding.getWakeGoal())) {
                            // The stored building is reloaded and the test repeated, so the change
                            // happens only when the saved current building also meets it; a null
                            // result leaves the state unchanged.
                            data.currentBuilding = Building.loadCurrent();

                            if(data.currentBuilding != null && maxWakeAfter.after(data.currentBuilding.getStartTime())
                                    && maxWakeAfter.after(data.currentBuilding.getWakeGoal())) {
                                data.appData.addDebugInfo("起床目标前两小时已到，进入可起床状态 : " + maxWakeAfter.toString()
                                        + ", round wake goal : " + data.goals[1].getTime().toString()
                                        + ", bsg : " + data.currentBuilding.getSleepGoal().toString()
                                        + ", bwg : " + data.currentBuilding.getWakeGoal().toString());

                                AppStateful.state.setValue(States.Prewake);
                            }
                        }
                        break;
                    }

                    case Prewake:
                    {
                        // Ten minutes before now; Prewake fails once the wake goal is older than
                        // that.
                        Date minWakeAfter = new Date(millisNow - 600000L);
                        // Example: wake 07:00; at 07:10:01, ten minutes earlier is 07:00:01, which
                        // is after the goal, so the building fails.
                        if(data.currentBuilding != null && minWakeAfter.after(data.currentBuilding.getStartTime())
                                && minWakeAfter.after(data.currentBuilding.getWakeGoal())) {
                            data.currentBuilding = Building.loadCurrent();

                            if (data.currentBuilding != null && minWakeAfter.after(data.currentBuilding.getStartTime())
                                    && minWakeAfter.after(data.currentBuilding.getWakeGoal())) {
                                data.appData.addDebugInfo("超过可起床时间十分钟，拆迁大队已拆除房屋 : " + minWakeAfter.toString()
                                        + ", round wake goal : " + data.goals[1].getTime().toString()
                                        + ", bsg : " + data.currentBuilding.getSleepGoal().toString()
                                        + ", bwg : " + data.currentBuilding.getWakeGoal().toString());
                                // The state, the destroyed image and the failure reason change
                                // together, so the action panel shows why the building fell.
                                AppStateful.state.setValue(States.Fail);
                                BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.building_destroyed));
                                mainActivity.binding.actionPanel.getRoot().setDieReason(mainActivity.getString(R.string.building_failure_message_wake_late));
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }));

        // The alarm view and the action panel get the same one-second ticks through their own
        // consumers.
        compositeDisposables.add(timeTicker.B(mainActivity.binding.alarmView.getTicker()));

        compositeDisposables.add(timeTicker.B(mainActivity.binding.actionPanel.getRoot().getTicker()));
    }

    /**
     * Sets up the gift progress view with a decoded icon and shows an explanatory tooltip when it
     * is tapped while the drawer is closed.
     */
    public void setupGiftButton()
    {
        Bitmap giftBitmap = BitmapLoader.decode(mainActivity, R.drawable.gift, 1);

        // Starts with a count of 0; updateCumulatedDays later fills in the real count with the
        // same first argument.
        mainActivity.binding.giftProgress.setIcon(giftBitmap).setProgress(7, 0);
        // The icon was decoded directly, not by the loader, so it is added to the set that release
        // recycles.
        bitmaps.add(giftBitmap);
        mainActivity.binding.giftProgress.setOnTouchListener(touchListener);
        compositeDisposables.add(RxView.a(mainActivity.binding.giftProgress)
                .z(drawerClosedFilter)
                .Y(3, TimeUnit.SECONDS)
                .L(AndroidSchedulers.mainThread())
                .T(new Consumer<Unit>()
                {
                    @Override
                    public void accept(Unit unit)
                    {
                        // The tooltip's maximum width is half the screen width.
                        float offsetValue = ActivityData.screenSize.x * 0.5F;
                        int offset = Math.round(offsetValue);
                        YFTooltip
                                .create(mainActivity.getWindow(), mainActivity.getString(R.string.tooltip_progress_view))
                                .anchor(mainActivity.binding.giftProgress)
                                .maxLines(2)
                                .direction(YFTooltip.Direction.TOP)
                                .textColor(-1)
                                .maxWidth(offset)
                                .margins(10, 5)
                                .textStyle(YFFonts.REGULAR, YFColors.tooltipText, 14, 17)
                                .build()
                                .show();
                    }
                }));
    }

    /**
     * Sets up the building image: a tap opens the info dialog for the latest building, and every
     * building change reloads the picture.
     */
    public void setupBuildingView()
    {
        mainActivity.binding.buildingImage.setOnTouchListener(touchListener);
        compositeDisposables.add(RxView.a(mainActivity.binding.buildingImage)
                .z(stateTapFilter)
                .Y(100, TimeUnit.MILLISECONDS)
                .T(new Consumer<Unit>()
                {
                    @Override
                    public void accept(Unit unit)
                    {
                        // The latest building is shown whatever its outcome; with no building yet
                        // the tap does nothing.
                        Building b = Building.getLatest();
                        if(b != null)
                        {
                            FIRAnalytics.log(CustomNavigation.buildingInfo);
                            BuildingInfoDialog buildingInfoDialog = new BuildingInfoDialog(mainActivity, b, null);
                            buildingInfoDialog.show();
                        }
                    }
                }));

        compositeDisposables.add(RxView.b(mainActivity.binding.buildingImage)
                .z(new Predicate<Unit>() {
                    @Override
                    public boolean test(Unit unit) {
                        return false;
                    }
                })
                .z(stateTapFilter)
                .Y(100, TimeUnit.MILLISECONDS)
                .L(AndroidSchedulers.mainThread())
                .T(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {
                        // Each trigger flips dayThemeMode and the holiday event together, updates
                        // the decoration and, when the mode turns off, forces the night theme.
                        dayThemeMode = !dayThemeMode;
                        EventType.christmas_theme.setActive(dayThemeMode);

                        updateHolidayDecor();

                        if(!dayThemeMode) {
                            ThemeManager.INSTANCE.setTheme(new NightTheme());
                        }
                    }
                }));

        // Any stored building change reloads the image, so results saved elsewhere show up without
        // a state change.
        compositeDisposables.add(Building.observeChanges(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                refreshBuildingImage();
            }
        }));
    }

    /**
     * Chooses the building image from the state and the latest building: destroyed on Fail,
     * construction while Sleeping or Prewake, otherwise the latest result, or a tree when no
     * building exists yet.
     */
    public void refreshBuildingImage()
    {
        // A fresh touch listener replaces the shared one on every refresh; the tree case below
        // removes it.
        mainActivity.binding.buildingImage.setOnTouchListener(new YFTouchListener());

        // Fail shows the destroyed image only while a building is in memory; otherwise the latest
        // stored building decides.
        if (data.currentBuilding != null && AppStateful.state.getValue() == States.Fail)
        {
            BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.building_destroyed));
        }
        else if (AppStateful.state.getValue() == States.Sleeping || AppStateful.state.getValue() == States.Prewake) {
            BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.construct_building));
        } else {
            Point screenSize = ActivityData.screenSize;
            // The target box scales a 120 by 100 design size from a 375 by 667 screen. Example:
            // 1080 by 1920 gives 345 by 287, using integer division.
            int width = screenSize.x * 120 / 375;
            int height = screenSize.y * 100 / 667;

            Building building = Building.getLatest();
            if(building != null) {
                if(building.isSuccess()) {
                    BuildingType type = BuildingTypes.INSTANCE.getByGid(building.getTypeGid());
                    // An unknown type gid loads nothing and keeps the previous image.
                    if (type != null) {
                        BitmapLoader.loadResized(mainActivity.binding.buildingImage, type.getImageUri(mainActivity), new Point(width, height), new Point(width, height), null);
                    }
                } else {
                    BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.building_destroyed));
                }
            } else {
                BitmapLoader.load(mainActivity.binding.buildingImage, UriUtil.getUriForResourceId(R.drawable.tree));
                // The tree has no touch listener.
                mainActivity.binding.buildingImage.setOnTouchListener(null);
            }
        }
    }

    public void setupGround()
    {
        // The ground keeps a fixed width-to-height ratio; the focus point (0.5, 0) keeps the
        // horizontal center and the top edge in view when the image is cropped.
        mainActivity.binding.groundImage.setAspectRatio(1.5334F);

        PointF focus = new PointF(0.5F, 0.0F);
        mainActivity.binding.groundImage.getHierarchy().setActualImageFocusPoint(focus);
        updateBackground();
    }

    /**
     * Shows the next building choice: a lottery icon, the chosen type at reduced opacity, or a
     * random icon when nothing is chosen.
     */
    public void updateNextBuildingIcon()
    {
        int nextBuildingType = data.suDataManager.getNextBuildingGid();
        // Opacity is reset to full on each call, so only the direct case is shown dimmed.
        mainActivity.binding.nextBuildingIcon.setImageAlpha(255);
        if(nextBuildingType > 0) {
            switch (data.suDataManager.getNextOrderType()) {
                case lottery:
                    BitmapLoader.load(mainActivity.binding.nextBuildingIcon, UriUtil.getUriForResourceId(R.drawable.lottery_building_icon));
                    break;
                case direct:
                    // 153 out of 255 is 60% opacity.
                    mainActivity.binding.nextBuildingIcon.setImageAlpha(Math.round(153.0F));
                    BuildingType type = BuildingTypes.INSTANCE.getByGid(nextBuildingType);
                    // A gid with no known type leaves type null here.
                    BitmapLoader.load(mainActivity.binding.nextBuildingIcon, type.getImageUri(mainActivity));
                    break;
                default:
                    BitmapLoader.load(mainActivity.binding.nextBuildingIcon, UriUtil.getUriForResourceId(R.drawable.random_building_icon));
                    break;
            }
        } else {
            BitmapLoader.load(mainActivity.binding.nextBuildingIcon, UriUtil.getUriForResourceId(R.drawable.random_building_icon));
        }
    }

    /**
     * Opens the next-building dialog from the button; its callback refreshes the day count, the
     * building image and the next-building icon, so a changed choice shows at once.
     */
    public void setupNextBuildingButton()
    {
        mainActivity.binding.nextBuildingButton.setOnTouchListener(touchListener);
        compositeDisposables.add(RxView.a(mainActivity.binding.nextBuildingButton)
                .z(stateTapFilter)
                .Y(100, TimeUnit.MILLISECONDS)
                .T(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {
                        NextBuildingDialog nextBuildingDialog = new NextBuildingDialog(mainActivity, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                updateCumulatedDays();
                                refreshBuildingImage();
                                updateNextBuildingIcon();
                            }
                        });
                        nextBuildingDialog.show(mainActivity.getSupportFragmentManager(), "next_building_dialog");
                    }
                }));
        TextStyle.apply(mainActivity, mainActivity.binding.nextBuildingText, YFFonts.REGULAR, 10);
    }

    /**
     * Sets up the side drawer: its width, the menu list, the menu button that opens it, the button
     * shift while it is open, the website link and the achievement badge.
     */
    public void setupDrawer()
    {
        // The drawer is 235/375 of the screen width; 1080 pixels gives 676.
        mainActivity.binding.drawerPanel.getLayoutParams().width = ActivityData.screenSize.x * 235 / 375;

        mainActivity.binding.sideMenuList.setLayoutManager(new LinearLayoutManager(mainActivity));
        mainActivity.binding.sideMenuList.setAdapter(mainActivity.getSideMenuAdapter());

        mainActivity.binding.websiteLink.setOnTouchListener(touchListener);

        compositeDisposables.add(RxView.a(mainActivity.binding.menuButton)
                .z(drawerClosedFilter)
                .Y(100, TimeUnit.MILLISECONDS)
                .T(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) {
                        // The drawer opens only outside Sleeping and Prewake; the drawer itself is
                        // also locked in Sleeping by observeState.
                        if (AppStateful.state.getValue() != States.Sleeping && AppStateful.state.getValue() != States.Prewake) {
                            SoundPlayer.play(SoundPlayer.Sound.normalButton);

                            mainActivity.binding.drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                }));

        mainActivity.binding.drawerLayout.addDrawerListener(new MyDrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // While the drawer is open, the menu button moves right by 190/375 of the screen
                // width, 547 pixels on a 1080-pixel screen, and moves back when it closes.
                mainActivity.binding.menuButton.setTranslationX(ActivityData.screenSize.x * 190 / 375);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mainActivity.binding.menuButton.setTranslationX(0);
            }
        });

        compositeDisposables.add(RxView.a(mainActivity.binding.websiteLink)
                .Y(100, TimeUnit.MILLISECONDS)
                .T(new Consumer<Unit>()
                {
                    @Override
                    public void accept(Unit unit) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/")));
                    }
                }));

        // Every change to the unclaimed flag updates the achievement row badge and then the
        // combined menu badge.
        compositeDisposables.add(AchievementNao.achievementUnclaimed.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Same ordinal-based row lookup as updateCircleBadge; when the row is not
                        // among the current children, only the menu badge updates.
                        View achievementView = mainActivity.binding.sideMenuList.getChildAt(SideMenuItem.achievement.ordinal());
                        if(achievementView != null) {
                            MainActivity.SideMenuVH vh =
                                    (MainActivity.SideMenuVH) mainActivity.binding.sideMenuList.g0(achievementView);

                            if(vh != null) {
                                vh.getBadge().setVisibility(aBoolean ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                        updateSideMenuBadge();
                    }
                }));
    }

    /**
     * Paints the header and the footer with the theme's vertical gradient, spanning the whole
     * screen height instead of each view's own size.
     */
    public void setupGradients(final Theme theme)
    {
        int radius = ActivityData.screenSize.x * 10 / 375;

        PaintDrawable headerDrawable = new PaintDrawable();
        headerDrawable.setShape(new RectShape());
        headerDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int i, int i1) {
                // The shader ignores the sizes it is given and always runs from 0 to the screen
                // height, so the header shows only the top of the full-screen gradient.
                return new LinearGradient(0, 0, 0, ActivityData.screenSize.y,
                        theme.getGradientStart(), theme.getGradientEnd(),
                        Shader.TileMode.CLAMP);
            }
        });
        mainActivity.binding.headerBackground.setBackground(headerDrawable);

        PaintDrawable footerDrawable = new PaintDrawable();
        footerDrawable.setShape(new RectShape());
        footerDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int i, int i1) {
                Point screenSize = ActivityData.screenSize;
                // The footer gradient starts 45/667 of the screen height above its top edge, which
                // offsets where its colors fall inside the footer.
                return new LinearGradient(0, -screenSize.y * 45 / 667, 0, screenSize.y,
                        theme.getGradientStart(), theme.getGradientEnd(),
                        Shader.TileMode.CLAMP);
            }
        });
        // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the right-hand
        // corners are rounded, by 10/375 of the screen width (28 pixels at 1080).
        footerDrawable.setCornerRadii(new float[]{ 0, 0, radius, radius, radius, radius, 0, 0 });
        mainActivity.binding.footerPanel.setBackground(footerDrawable);
    }

    /**
     * Styles the bedtime and wake labels and makes the goal-time view open the round settings
     * screen, unless the drawer is open or a building is in progress.
     */
    public void setupTimeViews()
    {
        // set up main view time texts
        mainActivity.binding.bedtimeText.setAMPMRatio(0.34F);

        mainActivity.binding.wakeTimeText.setAMPMRatio(0.34F);

        mainActivity.binding.goalTimeView.setOnTouchListener(touchListener);
        compositeDisposables.add(RxView.a(mainActivity.binding.goalTimeView)
                .z(drawerClosedFilter)
                .Y(100, TimeUnit.MILLISECONDS)
                .z(stateTapFilter)
                .T(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit view) {
                        Intent intent = new Intent(mainActivity, NewRoundActivity.class);

                        // The holiday flag from the user data is passed along to the settings
                        // screen.
                        intent.putExtra("holiday_flag", data.suDataManager.getHolidayFlag());

                        mainActivity.startActivity(intent);
                    }
                }));

        TextStyle.apply(mainActivity, mainActivity.binding.bedtimeText, YFFonts.LIGHT, 28);
        TextStyle.apply(mainActivity, mainActivity.binding.wakeTimeText, YFFonts.LIGHT, 28);

        Point screenSize = ActivityData.screenSize;
        // Each label is fitted inside a box of 90/375 of the screen width by 17/667 of its height.
        TextStyle.applyFitting(mainActivity, mainActivity.binding.bedtimeLabel, YFFonts.LIGHT, 14, new Point(screenSize.x * 90 / 375
                , screenSize.y * 17 / 667));
        TextStyle.applyFitting(mainActivity, mainActivity.binding.wakeTimeLabel, YFFonts.LIGHT, 14, new Point(screenSize.x * 90 / 375, screenSize.y * 17 / 667));
    }

    /**
     * Connects the state to the action panel and to a handler that saves every state, logs it and
     * adjusts the screen for it.
     */
    public void observeState()
    {
        compositeDisposables.add(AppStateful.state.subscribe(mainActivity.binding.actionPanel.getRoot().getStateObserver()));

        compositeDisposables.add(AppStateful.state.subscribe(new Consumer<States>() {
            @Override
            public void accept(States s) {
                Intercom intercom = IntercomManager.INSTANCE.getIntercom();

                // Each state is saved, which lets restoreState bring it back after a restart.
                data.appData.setMainState(s);
                data.appData.addDebugInfo("状态：" + s.name());
                switch (s) {
                    case Presleep:
                        if (intercom != null)
                            intercom.setInAppMessageVisibility(Intercom.Visibility.VISIBLE);

                        // The sleep-button tooltip is posted to the button so it is placed after
                        // layout; its flag is cleared only after it shows, so it appears once.
                        if (data.appData.showSleepButtonTooltip() && mainActivity.canShowDialog())
                        {
                            mainActivity.binding.actionPanel.sleepButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    YFTooltip
                                            .create(mainActivity.getWindow(), mainActivity.getString(R.string.tap_sleep_btn_reminder))
                                            .anchor(mainActivity.binding.actionPanel.sleepButton)
                                            .direction(YFTooltip.Direction.BOTTOM)
                                            .textColor(-1)
                                            .maxWidth(Math.round(YFMath.getScreenSize().x * 0.8F))
                                            .margins(10, 5)
                                            .textStyle(YFFonts.REGULAR, YFColors.tooltipText, 14, 17)
                                            .build()
                                            .show();
                                    data.appData.setShowSleepButtonTooltip(false);
                                }
                            });
                        }
                        // fall through
                    case Fail:
                        // Presleep and Fail fall through to here and reload the building image.
                        refreshBuildingImage();
                        // fall through
                    case Awake:
                        // Presleep, Fail and Awake release the wake lock if it is held.
                        if(wakeLock != null && wakeLock.isHeld())
                            wakeLock.release();
                        // fall through
                    default:
                        // Every state other than Sleeping and Prewake ends here: footer visible
                        // and drawer lock mode 0.
                        mainActivity.binding.footerPanel.setVisibility(View.VISIBLE);
                        mainActivity.binding.drawerLayout.setDrawerLockMode(0);
                        break;

                    case Sleeping:
                        // Sleeping hides the footer and sets drawer lock mode 1 instead of falling
                        // through, and hides in-app help messages.
                        mainActivity.binding.footerPanel.setVisibility(View.GONE);
                        mainActivity.binding.drawerLayout.setDrawerLockMode(1);

                        if (intercom != null)
                            intercom.setInAppMessageVisibility(Intercom.Visibility.GONE);

                        Set<Integer> shownAchievements = data.suDataManager.getShownAchievements();

                        // Same ten-minute timer as scheduleAchievementCheck, started here only if
                        // dialogs can be shown.
                        if(mainActivity.canShowDialog() && timerDisposable == null && !shownAchievements.contains(3)) {
                            Single.timer(10, TimeUnit.MINUTES).a(new SingleObserver<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    timerDisposable = d;
                                }

                                @Override
                                public void onSuccess(Long aLong) {
                                    AchievementNao.unlockAchievement(3).a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                                        @Override
                                        public void onSuccess(Response<Void> response) {
                                            data.appData.setNeedJudgeAchievement(true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {}
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {}
                            });
                        }

                        // The timeout runs until the wake goal, so the lock does not outlive the
                        // session even if no later state change releases it.
                        if(wakeLock != null && !wakeLock.isHeld() && data.appData.getKeepAppRun()) {
                            wakeLock.acquire(data.goals[1].getTimeInMillis() - System.currentTimeMillis());
                        }
                        break;

                    // Prewake changes nothing here: the footer stays hidden and the lock stays as
                    // Sleeping left it.
                    case Prewake:
                        break;
                }
            }
        }));
    }

    /**
     * The decoration shows only when the holiday event is active and the user has the holiday
     * theme on.
     */
    public void updateHolidayDecor()
    {
        boolean isUsingHolidayTheme = EventType.christmas_theme.isActive() && data.appData.getHolidayTheme();
        if(isUsingHolidayTheme)
        {
            mainActivity.binding.holidayDecor.setVisibility(View.VISIBLE);
        }

        else
        {
            mainActivity.binding.holidayDecor.setVisibility(View.GONE);
        }
    }

    /**
     * Registers data.receiver for a fixed set of custom actions; unregisterDebugReceiver undoes
     * it.
     */
    public void registerDebugReceiver() {
        IntentFilter airfilter = new IntentFilter();
        airfilter.addAction("0_exact");
        airfilter.addAction("1_exact");
        airfilter.addAction("5_exact");

        airfilter.addAction("0_ac");
        airfilter.addAction("1_ac");
        airfilter.addAction("5_ac");

        airfilter.addAction("0_M");
        airfilter.addAction("1_M");
        airfilter.addAction("5_M");

        airfilter.addAction("cc.forestapp");
        airfilter.addAction("fensalix.sleep_askPremium");
        mainActivity.registerReceiver(data.receiver, airfilter);
    }

    /**
     * Copies the stored day count into the gift progress view.
     */
    public void updateCumulatedDays()
    {
        // fetch cumulated days
        int curValue = data.suDataManager.getCumulatedDays();
        mainActivity.binding.giftProgress.setProgress(7, curValue);
    }

    /**
     * Connects the alarm view: a click opens the alarm settings, and a toggle saves the setting
     * and adjusts the notifications for a running session.
     */
    public void observeAlarm() {
        compositeDisposables.add(mainActivity.binding.alarmView.onAlarmClick(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                mainActivity.startActivity(new Intent(mainActivity, AlarmClockActivity.class));
            }
        }));

        compositeDisposables.add(mainActivity.binding.alarmView.onAlarmToggle(new Consumer<Boolean>()
        {
            @Override
            public void accept(Boolean isOn)
            {
                // The toggle is stored both as a preference and as the notify-alarm flag.
                UserDefault.Companion.putBoolean(mainActivity, UDKeys.is_alarm_enabled.name(), isOn);
                SoundPlayer.play(SoundPlayer.Sound.normalButton);

                data.appData.setNeedNotiAlarm(isOn);
                // A running session with a building reacts at once: switching on sends false to
                // the alarm subject, and switching off cancels the notification with id 0.
                if((AppStateful.state.getValue() == States.Sleeping || AppStateful.state.getValue() == States.Prewake) && data.currentBuilding != null)
                {
                    if(isOn)
                    {
                        SleepANManager sleepManager = SleepANManager.INSTANCE;
                        sleepManager.getAlarmSubject().onNext(false);
                    }

                    else
                    {
                        SleepANManager.INSTANCE.cancel(0);
                    }
                }

                // Switching off always calls update, running session or not.
                if(!isOn)
                {
                    SleepANManager.INSTANCE.update();
                }
            }
        }));
    }

    /**
     * Keeps the activity and looks up the system services the other methods use; an activity of
     * any other type leaves everything null.
     */
    public void attach(Activity activity)
    {
        if(activity != null && activity instanceof MainActivity)
        {
            mainActivity = (MainActivity) activity;

            powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock is created here but acquired only when the state becomes
            // Sleeping.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SleepTown:wakelock");

            activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            packageManager = activity.getPackageManager();
            appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    /**
     * While the user has no circle, asks the server for circles and sets the unseen-invitation
     * flag when any are returned; it never clears the flag, and errors are ignored.
     */
    public void checkUnseenInvitation()
    {
        if(UserDefault.Companion.getString(mainActivity, UDKeys.current_circle_snapshot.name(),"").equals("")) {
            CircleNao.fetchCircles().i(AndroidSchedulers.mainThread()).a(new YFAutoDisposeSingleObserver<Response<List<Circle>>>() {
                @Override
                public void onSuccess(Response<List<Circle>> response) {
                    if (response.isSuccessful()) {
                        List<Circle> c = response.body();
                        if (c != null && c.size() > 0) {
                            UserDefault.Companion.putBoolean(mainActivity, UDKeys.has_unseen_invitation.name(), true);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    public void onResume()
    {
    }

    /**
     * Handles push messages on the main thread: invite opens the invitation dialog, wonder_built
     * opens the wonder dialog, and both are skipped while sleeping or without a logged-in user.
     */
    public void observePushMessages() {
        compositeDisposables.add(PushMsgManager.Companion.subscribe(AndroidSchedulers.mainThread(), new Consumer<Map<String, Object>>() {
            @Override
            public void accept(Map<String, Object> map) {
                if (map.containsKey("type")) {
                    // Unknown or unreadable types become none and are ignored.
                    PushMsgManager.MsgType type = EnumUtils.parse(PushMsgManager.MsgType.class,
                            String.valueOf(map.get("type")), PushMsgManager.MsgType.none);
                    switch (type) {
                        case invite:
                            if (AppStateful.state.getValue() != States.Sleeping && data.suDataManager.getUserId() > 0) {
                                // String.valueOf turns a missing key into the text "null" rather
                                // than a null reference.
                                String inviterName = String.valueOf(map.get("name"));
                                String inviterAvatar = String.valueOf(map.get("avatar"));
                                String circleTitle = String.valueOf(map.get("circle_title"));
                                showCircleInviteDialog(inviterName, inviterAvatar, circleTitle);
                            }
                            break;
                        case wonder_built:
                            if (AppStateful.state.getValue() != States.Sleeping && data.suDataManager.getUserId() > 0) {
                                showCircleWonderBuiltDialog();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    /**
     * Registers the action panel's two handlers: the first acts on the current state, the second
     * either cancels sleep before bedtime or asks whether to give up after it.
     */
    public void onSleepButtonClick() {
        mainActivity.binding.actionPanel.getRoot().setOnActionListeners(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                // In Awake there is nothing to do yet, so a tooltip explains when sleep can start.
                if(AppStateful.state.getValue() == States.Awake) {
                    int offset = Math.round(ActivityData.screenSize.x * 0.67F);
                    YFTooltip
                            .create(mainActivity.getWindow(), mainActivity.getString(R.string.awake_action_label_tooltip))
                            .anchor(mainActivity.binding.actionPanel.getRoot())
                            .maxLines(2)
                            .direction(YFTooltip.Direction.BOTTOM)
                            .textColor(-1)
                            .maxWidth(offset)
                            .margins(10, 5)
                            .textStyle(YFFonts.REGULAR, YFColors.tooltipText, 14, 17)
                            .build()
                            .show();
                } else if(AppStateful.state.getValue() == States.Presleep) {
                    data.appData.addDebugInfo("点击睡觉按钮");
                    // Presleep goes through the one-time stay-in-app reminder, then starts sleep
                    // and offers the charging reminder.
                    runWithKeepForegroundCheck(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) {
                            startSleep();
                            showChargeDialog();
                        }
                    });
                } else if(AppStateful.state.getValue() == States.Prewake) {
                    data.appData.addDebugInfo("点击起床按钮");
                    finishBuilding();
                } else if(AppStateful.state.getValue() == States.Fail) {
                    data.appData.addDebugInfo("点击失败按钮");
                    // Fail first returns to Awake and then records the failure and opens the
                    // result screen through giveUpBuilding.
                    AppStateful.state.setValue(States.Awake);
                    giveUpBuilding();
                }
            }
        }, new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                // The goals are rolled forward before the comparison, so stale dates cannot decide
                // between cancelling and giving up.
                updateGoalTimes();

                // The cutoff is the bedtime goal plus the value from toMillis(10L,
                // TimeUnit.MILLISECONDS).
                long sleepGoal = data.goals[0].getTimeInMillis() + KtExtensionKt.toMillis(10L, TimeUnit.MILLISECONDS);

                // Past the cutoff the building has started, so only the give-up confirmation is
                // offered, and only while the activity is active; confirming fails the building
                // and sets Awake.
                if(System.currentTimeMillis() > sleepGoal)
                {
                    if(mainActivity != null && mainActivity.isActive())
                    {
                        YFAlertDialog dialog = new YFAlertDialog(mainActivity, R.string.dialog_giveup_construction_title, R.string.dialog_giveup_construction_body, R.string.dialog_giveup_construction_btn_2, R.string.dialog_giveup_construction_btn_1, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {
                                giveUpBuilding();

                                AppStateful.state.setValue(States.Awake);
                            }
                        }, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {}
                        });

                        dialog.show(mainActivity);
                    }
                }

                else
                {
                    // Before the cutoff the session is cancelled without a failure and the state
                    // returns to Presleep.
                    cancelSleep();
                }
            }
        });
    }
}
