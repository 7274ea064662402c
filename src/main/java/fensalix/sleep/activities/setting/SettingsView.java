/*
 * Runs the settings screen as a RecyclerView over the shared FeatureItem list from SettingItems.
 * Each row carries its list position in a view tag, so the shared click and switch listeners can
 * map a view back to its item and its SettingAction. Row clicks go through handleAction, which
 * opens pages through the hosting YFActivity, shows dialogs, starts syncs, exports or feedback
 * flows. Switch toggles write a boolean through SFDataManager and then run per-action side
 * effects. Every Rx subscription the view keeps goes into one set that onDetachedFromWindow
 * releases, along with the theme registration made in onAttachedToWindow. The list is rebound on
 * attach, on becoming visible and after some dialogs, and each bind sizes its cell from the screen
 * size scaled against a 375 by 667 reference.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import com.jakewharton.rxbinding.view.RxView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import fensalix.sleep.R;
import fensalix.sleep.activities.city.CityResources;
import fensalix.sleep.activities.common.AlertDialogBuilder;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.activities.profile.ForestRdeemDialog;
import fensalix.sleep.activities.profile.ProfileSettingView;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.ConfigKey;
import fensalix.sleep.constants.ItemType;
import fensalix.sleep.constants.PrefKey;
import fensalix.sleep.database.BuildingTable;
import fensalix.sleep.database.DatabaseHelper;
import fensalix.sleep.dialogs.CrashReportDialog;
import fensalix.sleep.dialogs.TermsDialog;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.IntercomHashModel;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.network.LogUploader;
import fensalix.sleep.network.ReceiptSync;
import fensalix.sleep.network.SleepApiService;
import fensalix.sleep.network.error.ErrorHandler;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.BitmapUtils;
import fensalix.sleep.tools.Colors;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.ReceiptUtils;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.analytics.AnalyticsTracker;
import fensalix.sleep.tools.analytics.TrackEvent;
import fensalix.sleep.tools.analytics.UserProperty;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.dialog.LoadingDialog;
import fensalix.sleep.tools.notification.NotificationChannels;
import fensalix.sleep.tools.notification.NotificationPublisher;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.utils.helpdesk.activities.feedback.YFFBConfig;
import fensalix.utils.stuserdefaults.UserDefaults;

import static fensalix.sleep.activities.setting.SettingAction.*;

public class SettingsView extends YFView implements ThemeAware{
    private LayoutInflater inflater;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Both data managers are fetched once when the view is built, and all reads and writes below
     * go through these two instances, apart from a few direct CoreDataManager calls.
     */
    private SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    /**
     * The same list the adapter counts and binds; positions stored in row and switch tags index
     * into it, so a tag is only meaningful against the list as it was at the last bind.
     */
    private List<FeatureItem> items = SettingItems.getItems();
    private SettingsAdapter adapter;
    /**
     * Single listener instances shared by every row; they learn which row fired only from the
     * position stored in the clicked view's tag.
     */
    private ActionClickListener actionListener = new ActionClickListener();
    private SwitchChangeListener switchListener = new SwitchChangeListener();
    private SettingClickListener settingClickListener = new SettingClickListener();
    /**
     * Set when the user flips a switch, so the rebind that follows animates the switch into place;
     * cleared when the view becomes visible and after a time-format toggle, so those rebinds set
     * switches instantly.
     */
    private AtomicBoolean isSettingChanged = new AtomicBoolean(false);
    /**
     * Collects every long-lived subscription the view makes; onDetachedFromWindow unsubscribes and
     * clears all of them.
     */
    private Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Title colour of the current theme, refreshed on every bind and by the theme listener.
     */
    private int titleColor;
    /**
     * Holds the feedback terms dialog so a second request dismisses the first before showing a new
     * one.
     */
    private Dialog dialog;
    /**
     * Holds the authentication failure alert from openFeedback so a repeated tap replaces it
     * rather than stacking alerts.
     */
    private AlertDialogBuilder alertDialog;
    /**
     * Icon and rotation for the Sync row are loaded once and reused on every bind of that row.
     */
    private Bitmap syncBitmap;
    private Animation syncAnimation;
    /**
     * Views last bound for the Sync row; null until that row is bound, which is why the sync
     * listener checks them.
     */
    private ImageView syncImageView;
    private TextView syncTextView;
    private LoadingDialog loadingDialog;
    /**
     * The current sync-state subscription, also held in subscriptions; replaced on each bind of
     * the Sync row.
     */
    private Subscription syncSubscription;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in the constructor so the export and Intercom paths can show it before any
        // inflation callback has run.
        loadingDialog = new LoadingDialog.Builder(context).setAlpha(100).setColor(Color.WHITE).build();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        syncBitmap = BitmapLoader.load(getYFContext(), R.drawable.sync_btn, 1);
        syncAnimation = AnimationUtils.loadAnimation(getYFContext(), R.anim.sync_rotation_anim);

        inflater = (LayoutInflater) getYFContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView = (TextView) findViewById(R.id.settingview_title);
        backButton = (ImageView) findViewById(R.id.settingview_backbutton);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.settingview_recyclerview);
        // Returning true lets notifyItemChanged rebind the same holder in place instead of
        // swapping in a copy, so a switch's animated check change plays on the view the user
        // touched.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // The adapter reads items and the listener fields of the outer view, so it is created
        // after inflation but binds nothing until refreshList or the RecyclerView asks.
        adapter = new SettingsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getYFContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        TextStyler.apply(getYFContext(), titleView, null, 0, 20);
        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        // Gives the back button pressed-state feedback; its click itself is wired in
        // onAttachedToWindow.
        backButton.setOnTouchListener(touchListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Click subscriptions are made on attach and released on detach, so a view re-attached
        // later wires its clicks again.
        subscriptions.add(RxView.clicks(backButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((YFActivity) getYFContext()).onBackPressed();
                    }
                }));
        // Long-pressing the title uploads the debug info from SFDataManager. The upload
        // subscription is not put in the set; it ends itself after the first response, and
        // completion and errors do nothing.
        subscriptions.add(RxView.longClicks(titleView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        LogUploader.upload(sfDataManager.getDebugInfo())
                                .subscribe(new Subscriber<Response<Void>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Response<Void> response) {
                                        // The alert is shown for any response emitted, whatever
                                        // its status code.
                                        new AlertDialogBuilder(getYFContext(), null,
                                                String.format(Locale.getDefault(), "Log uploaded! %s",
                                                        String.valueOf(Character.toChars(0x1F601))))
                                                .show();
                                        unsubscribe();
                                    }
                                });
                    }
                }));

        // Registration lets ThemeManager push colours through getColorListener; it is undone in
        // onDetachedFromWindow.
        ThemeManager.register(this);
        // Rebinds all rows on every attach, so values changed on other pages show when returning
        // here.
        refreshList();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only reacts when this view itself becomes visible, not when an ancestor changes
        // visibility; the flag is cleared first so the rebind snaps switches to their stored
        // values without animating.
        if (changedView instanceof SettingsView && visibility == View.VISIBLE) {
            isSettingChanged.set(false);
            refreshList();
        }
    }

    /**
     * Dispatches a row's action. Login picks the flow by user id: below zero means not signed in
     * and opens the sign-in dialog, any other id including zero opens the profile. Actions with
     * empty branches or no branch do nothing.
     */
    public void handleAction(SettingAction settingAction) {
        if (settingAction == MoreFeature) {
            showPremiumPage();
        } else if (settingAction == Login) {
            if (CoreDataManager.getSuDataManager().getUserId() < 0) {
                showSignInFlow();
            } else {
                showProfile();
            }
        } else if (settingAction == Sync) {
            syncData();
        } else if (settingAction == ClearHistory) {

        } else if (settingAction == ForgotPSWD) {
            showForgotPassword();
        } else if (settingAction == BedtimeReminder) {
            showBedtimeReminder();
        } else if (settingAction == AlarmClock) {
            showAlarmClock();
        } else if (settingAction == Shaking) {
            showShaking();
        } else if (settingAction == KeepAppRun) {
            showKeepAppRunTips();
        } else if (settingAction == NewRound) {
            showNewRound();
        } else if (settingAction == GiveRate) {
            rateApp();
        } else if (settingAction == Feedback) {
            showFeedback();
        } else if (settingAction == BetaTesting) {

        } else if (settingAction == Tutorial) {
            showTutorial();
        } else if (settingAction == GenBuilding) {
            generateBuildings();
        } else if (settingAction == ExportCsv) {
            // Export first runs SyncManager.sync with false, then in its callback builds the file
            // on a new thread and offers it through a share chooser; the loading dialog stays up
            // from the tap until that thread has started the chooser.
            loadingDialog.show();
            SyncManager.sync(false, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            File xlsFile = Building.exportCsv();

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.setType("text/csv");
                            // The exported file is wrapped in a content URI by
                            // BitmapUtils.toContentUri, so the receiving app gets a URI it can
                            // open instead of a raw file path.
                            share.putExtra(Intent.EXTRA_STREAM, BitmapUtils.toContentUri(getYFContext(), share ,xlsFile));
                            getYFContext().startActivity(Intent.createChooser(share, getYFContext().getString(R.string.share_intent_title)));
                            loadingDialog.dismiss();
                        }
                    }).start();
                }
            });
        } else if (settingAction == PrivacyPolicy) {
            // Opens the privacy policy page in whatever app handles web links.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.example/privacy/"));
            getYFContext().startActivity(intent);
        } else if (settingAction == Version) {
            // The store page opens only when the build_number config value is above 73; with no
            // stored value the default 73 is used and the tap does nothing. A stored 74, for
            // example, opens the listing.
            if (UserDefaults.get(getYFContext(), ConfigKey.build_number.name(), 73) > 73) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getYFContext().getPackageName()));
                    getYFContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getYFContext().getPackageName()));
                    getYFContext().startActivity(intent);
                }
            }
        }
    }

    private void showPremiumPage() {
        ((YFActivity) getYFContext()).openPage(R.layout.activity_premium, null, false, false);
    }

    /**
     * Inserts 40 finished records into the buildings table, one for each of the 40 days before
     * today. Only the hour is forced to 23, so the minute comes from the clock. At 10:15 on day D,
     * i = 1 gives a sleep goal of 23:15 on D-1, a wake goal of 06:15 on D, and stored sleep and
     * wake times one minute earlier, 23:14 and 06:14.
     */
    private void generateBuildings() {
        Calendar calendarTmp = Calendar.getInstance();
        calendarTmp.set(Calendar.HOUR_OF_DAY, 23);
        // startTime is the same Calendar object as calendarTmp, not a copy; each loop pass copies
        // its millis into fresh Calendars, so the base is never shifted.
        Calendar startTime = calendarTmp;
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        for (int i = 1; i <= 40; i++) {
            Calendar sleepTime = Calendar.getInstance();
            sleepTime.setTimeInMillis(startTime.getTimeInMillis());
            sleepTime.add(Calendar.DAY_OF_MONTH, -i);
            Calendar beginSleepTime = Calendar.getInstance();
            beginSleepTime.setTimeInMillis(sleepTime.getTimeInMillis());
            beginSleepTime.add(Calendar.MINUTE, -1);
            Calendar wakeTime = Calendar.getInstance();
            wakeTime.setTimeInMillis(sleepTime.getTimeInMillis());
            wakeTime.add(Calendar.HOUR_OF_DAY, 7);
            Calendar beginWakeTime = Calendar.getInstance();
            beginWakeTime.setTimeInMillis(wakeTime.getTimeInMillis());
            beginWakeTime.add(Calendar.MINUTE, -1);
            ContentValues values = new ContentValues();
            // Every record is inserted with building id -1 and is_dirty set, with success, revenue
            // ratio 1 and not ongoing.
            values.put("building_id", -1);
            values.put("building_type_id", 75);
            values.put("sleep_goal_hour", sleepTime.get(Calendar.HOUR_OF_DAY));
            values.put("sleep_goal_minute", sleepTime.get(Calendar.MINUTE));
            values.put("wake_goal_hour", wakeTime.get(Calendar.HOUR_OF_DAY));
            values.put("wake_goal_minute", wakeTime.get(Calendar.MINUTE));
            values.put("sleep_time", beginSleepTime.getTimeInMillis());
            values.put("wake_time", beginWakeTime.getTimeInMillis());
            values.put("timezone", 480);
            values.put("is_success", (Boolean) true);
            values.put("revenue_ratio", (Double) 1.0d);
            values.put("is_dirty", (Boolean) true);
            values.put("is_ongoing", (Boolean) false);
            db.insert(BuildingTable.getName(), null, values);
        }
        // The database from DatabaseHelper is closed once after all 40 inserts, then a
        // confirmation alert is shown.
        DatabaseHelper.close();
        new AlertDialogBuilder(getYFContext(), "generate ok", null).show();
    }

    private void showBedtimeReminder() {
        // The reminder dialog only opens while the reminder is enabled; the changes it reports
        // trigger a rebind, and its subscription is kept so detaching releases it.
        if (CoreDataManager.getSfDataManager().getNeedBedtimeReminder()) {
            final fensalix.sleep.activities.setting.BedtimeReminderDialog bedtimeReminderDialog = new fensalix.sleep.activities.setting.BedtimeReminderDialog(getYFContext(),
                    R.style.MyDialog);

            subscriptions.add(bedtimeReminderDialog.subscribeChanges(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    refreshList();
                }
            }));

            bedtimeReminderDialog.show();
        }
    }

    private void showAlarmClock() {
        ((YFActivity) getYFContext()).openPage(R.layout.activity_alarmclock, null, false, false);
    }

    private void showNewRound() {
        // The new-round page receives the current holiday flag from SUDataManager under the key
        // holiday_flag.
        Bundle oldArgs = new Bundle();
        oldArgs.putInt("holiday_flag",
                suDataManager.getHolidayFlag());
        ((YFActivity) getYFContext()).openPage(R.layout.activity_newround, oldArgs, false, false);
    }

    /**
     * Opens the sign-in dialog with two success callbacks. Both send the stored premium receipt,
     * start a sync and rebind the list. The first also waits for a referral result to show a
     * redeem dialog, and the second also copies the current record's bed and wake times into the
     * defaults once the sync reports back.
     */
    private void showSignInFlow() {
        new SignInUpDialog(getYFContext(),
                false,
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {

                        // The subscriber handles only the first referral type published: it shows
                        // the redeem dialog with an empty close action and then unsubscribes;
                        // errors and completion are ignored.
                        subscriptions.add(NotificationPublisher.publish(getYFContext(), new Subscriber<ProfileSettingView.ForestReferralType>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ProfileSettingView.ForestReferralType profileResult) {
                                ForestRdeemDialog profileDialog = new ForestRdeemDialog(getYFContext(), profileResult, new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {

                                    }
                                });
                                profileDialog.show();
                                unsubscribe();
                            }
                        }));

                        // After login, pass receipt to server
                        subscriptions.add(ReceiptSync.sync(ReceiptUtils.get(), sfDataManager.getPremiumReceipt()).subscribe(new Subscriber<Response<Void>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Response<Void> response) {

                            }
                        }));

                        // Runs without a completion callback, and refreshList is called right
                        // after, so rows reflect what is stored at that moment.
                        SyncManager.sync(true, null);
                        refreshList();
                    }
                },
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {

                        // Same receipt upload as the first callback; the response is not inspected
                        // and errors are ignored.
                        subscriptions.add(ReceiptSync.sync(ReceiptUtils.get(), sfDataManager.getPremiumReceipt()).subscribe(new Subscriber<Response<Void>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Response<Void> response) {

                            }
                        }));

                        // In the sync callback the current record's bed and wake times become the
                        // new default times; when Building.getCurrent returns null the defaults
                        // stay unchanged.
                        SyncManager.sync(true, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                Building building = Building.getCurrent();
                                if (building != null) {
                                    Calendar bedCal = Calendar.getInstance();
                                    bedCal.setTime(building.getBedTime());
                                    suDataManager.setDefaultBedTime(bedCal);

                                    Calendar wakeCal = Calendar.getInstance();
                                    wakeCal.setTime(building.getWakeTime());
                                    suDataManager.setDefaultWakeTime(wakeCal);
                                }
                            }
                        });
                        refreshList();
                    }
                }).show();
    }

    private void showShaking() {
        ((YFActivity) getYFContext()).openPage(R.layout.activity_shakingdifficulty, null, false, false);
    }

    private void showProfile() {
        AnalyticsTracker.track(TrackEvent.profile);
        ((YFActivity) getYFContext()).openPage(R.layout.activity_profile, null, false, false);
    }

    private void showForgotPassword() {
        // A new forgot-password dialog is created on each tap.
        new ForgotPasswordDialog(getYFContext()).show();
    }

    /**
     * Same sync call as after sign-in; progress shows through the listener made by
     * createSyncListener, not here.
     */
    private void syncData() {
        SyncManager.sync(true, null);
    }

    /**
     * Picks the feedback route. A user counts as logged out only when the id is zero or less and
     * there is no remember token. Logged-out premium users get anonymous feedback after the terms,
     * logged-out free users get email, and everyone else gets identified feedback after the terms.
     * Id 0 with a token therefore takes the logged-in path.
     */
    private void showFeedback() {
        if (suDataManager.getUserId() <= 0 && suDataManager.getRememberToken() == null) {
            if (sfDataManager.isPremium()) {
                boolean isFeedbackTermsConfirmed = UserDefaults.get(
                        getYFContext(),
                        PrefKey.feedback_terms_confirmed.name(),
                        false);

                if (!isFeedbackTermsConfirmed) {
                    showFeedbackTerms(false);
                } else {
                    openFeedback(false);
                }
            } else {
                sendEmailFeedback();
            }
        } else {
            // The terms flag is one stored preference shared by both paths, so accepting it once,
            // logged in or not, skips the terms on every later visit.
            boolean isFeedbackTermsConfirmed = UserDefaults.get(
                    getYFContext(),
                    PrefKey.feedback_terms_confirmed.name(),
                    false);

            if (!isFeedbackTermsConfirmed) {
                showFeedbackTerms(true);
            } else {
                openFeedback(true);
            }
        }
    }

    /**
     * Any terms dialog still showing is dismissed first, so only one is open. Accepting stores the
     * flag and opens feedback with the same logged-in value; declining does nothing.
     */
    private void showFeedbackTerms(final boolean loggedIn) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new TermsDialog(getYFContext(), new Action1<Boolean>() {
            @Override
            public void call(Boolean accept) {
                if (accept) {
                    UserDefaults.put(
                            getYFContext(),
                            PrefKey.feedback_terms_confirmed.name(),
                            true);

                    openFeedback(loggedIn);
                }
            }
        });
        dialog.show();
    }

    /**
     * The Intercom config defaults to enabled when unset. When disabled, logged-in users get the
     * in-app feedback form, and logged-out users get an authentication failure alert that replaces
     * any one still showing.
     */
    private void openFeedback(boolean loggedIn) {
        if (UserDefaults.get(getYFContext(), ConfigKey.android_intercom_enabled.name(), true)) {
            openIntercom(loggedIn);
        } else {
            if (loggedIn) {
                showFeedbackForm();
            } else {
                if (alertDialog != null && alertDialog.getDialog().isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog =  new AlertDialogBuilder(getYFContext(), -1, R.string.fail_message_authenticate);
                alertDialog.show();
            }
        }
    }

    /**
     * Logged-in users first fetch a user hash for their id, with the loading dialog covering the
     * request and results delivered on the main thread. Logged-out users are registered as
     * unidentified and go straight to the conversation list.
     */
    private void openIntercom(boolean loggedIn) {
        if (loggedIn) {
            loadingDialog.show();
            SleepApiService.fetchIntercomHash(suDataManager.getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<IntercomHashModel>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request the loading dialog is closed before ErrorHandler
                            // reports the error, so it never stays up.
                            loadingDialog.dismiss();
                            ErrorHandler.handle(getYFContext(), e);
                        }

                        @Override
                        public void onNext(Response<IntercomHashModel> intercomHashResponse) {

                            Log.e("SettingsView", "intercom hash, code : " + intercomHashResponse.code());

                            loadingDialog.dismiss();
                            // Only a successful response with a body registers the user. The user
                            // hash is set before the identified registration and the attribute
                            // update, then the open time is saved and the conversation list shown.
                            // A 403 shows the authentication message, and any other failure shows
                            // the generic message.
                            if (intercomHashResponse.isSuccessful()) {
                                // Unsubscribing here only stops later events; the rest of this
                                // onNext still runs with the response already received.
                                unsubscribe();
                                IntercomHashModel hash = intercomHashResponse.body();
                                if (hash != null) {
                                    UserAttributes attributes = new UserAttributes.Builder()
                                            .withUserId(String.valueOf(suDataManager.getUserId()))
                                            .withEmail(suDataManager.getEmail())
                                            .withName(suDataManager.getUserName())
                                            .build();

                                    Registration registration = Registration.create().withUserId(String.valueOf(suDataManager.getUserId()))
                                            .withEmail(suDataManager.getEmail());
                                    Intercom.client().setUserHash(hash.getHash());
                                    Intercom.client().registerIdentifiedUser(registration);
                                    Intercom.client().updateUser(attributes);

                                    UserDefaults.put(
                                            getYFContext(),
                                            PrefKey.prev_intercom_active_date.name(),
                                            System.currentTimeMillis());
                                    Intercom.client().displayConversationsList();
                                } else {
                                    new AlertDialogBuilder(getYFContext(), -1, R.string.fail_message_unknown).show();
                                }
                            } else if (intercomHashResponse.code() == 403) {
                                new AlertDialogBuilder(getYFContext(), -1, R.string.fail_message_authenticate).show();
                            } else {
                                new AlertDialogBuilder(getYFContext(), -1, R.string.fail_message_unknown).show();
                            }
                        }
                    });
        } else {
            Intercom.client().registerUnidentifiedUser();

            // Handler() posts to the calling thread's message queue, so saving the open time and
            // showing the list happen on a later pass of that loop, after registerUnidentifiedUser
            // has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    UserDefaults.put(
                            getYFContext(),
                            PrefKey.prev_intercom_active_date.name(),
                            System.currentTimeMillis());
                    Intercom.client().displayConversationsList();
                }
            });
        }
    }

    /**
     * Opens the in-app feedback form as an activity started from the hosting YFActivity. The three
     * type titles and three icons are paired by index 0 to 2, so both lists must keep the same
     * order and length.
     */
    private void showFeedbackForm() {
        AnalyticsTracker.track(TrackEvent.feedback);

        List<String> types = new ArrayList<>();
        types.add(0, getYFContext().getString(R.string.feedback_bug_title));
        types.add(1, getYFContext().getString(R.string.feedback_question_title));
        types.add(2, getYFContext().getString(R.string.feedback_suggestion_title));

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(0, BitmapLoader.load(getYFContext(), R.drawable.feedback_type_bug, 1));
        bitmaps.add(1, BitmapLoader.load(getYFContext(), R.drawable.feedback_type_question, 1));
        bitmaps.add(2, BitmapLoader.load(getYFContext(), R.drawable.feedback_type_suggestion, 1));

        YFFBConfig.create(getYFContext())
                .setUserId(suDataManager.getUserId())
                .setAuthenticateToken(suDataManager.getRememberToken())
                .setBuildNumber(73)
                .setBackground(R.drawable.day_background)
                .setNaviTitle(getYFContext().getString(R.string.feedback_title), "avenir_next_lt_regular.otf", Typeface.BOLD, 18, Color.BLACK)
                .setFeedbackType(types, bitmaps, getYFContext().getString(R.string.cancel))
                .setFbTitleFont("avenir_next_lt_regular.otf", Typeface.NORMAL, 16, Color.BLACK)
                .setReplyTitleFont("avenir_next_lt_regular.otf", Typeface.NORMAL, 18, Color.BLACK)
                .setTimestamp("yyyy-MM-dd", "avenir_next_lt_regular.otf", Typeface.NORMAL, 10, Color.BLACK)
                .setReplyContentFont("avenir_next_lt_regular.otf", Typeface.NORMAL, 14, Color.BLACK)
                .setPhTitle(getYFContext().getString(R.string.feedback_empty_title), "avenir_next_lt_regular.otf", Typeface.NORMAL, 18, Color.BLACK)
                .setPhDescription(getYFContext().getString(R.string.feedback_empty_message_android), "avenir_next_lt_regular.otf", Typeface.NORMAL, 12, Color.BLACK)
                .setFbPh(getYFContext().getString(R.string.feedback_input_placeholder), "avenir_next_lt_regular.otf", Typeface.NORMAL, 16, Color.BLACK)
                .setRpPh(getYFContext().getString(R.string.feedback_input_placeholder), "avenir_next_lt_regular.otf", Typeface.NORMAL, 16, Color.BLACK)
                .startActivity((YFActivity) getYFContext());
    }

    /**
     * Builds a chooser for plain-text sends and adds, as initial entries, one pre-filled intent
     * for each resolved activity whose class name contains mail. Each gets the feedback address, a
     * bracketed subject and a body ending in the version and build line. With no match the initial
     * array is empty and the chooser shows only its own list.
     */
    private void sendEmailFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String body = String.format(Locale.US, "　\n\n\n%s build #%d", "2.5.1", 73);
        Intent chooserIntent = Intent.createChooser(emailIntent,
                getYFContext().getString(R.string.feedback_intent_title));
        PackageManager manager = getYFContext().getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(
                emailIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info != null) {
                // Despite its name, this local holds the activity's class name, and the mail
                // filter below tests that class name, not the package.
                String packageName = info.activityInfo.name;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                if (packageName.contains("mail")) {
                    intent.putExtra("android.intent.extra.EMAIL", new String[] {
                            "feedback@app.example"
                    });
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), "[%s] ", getYFContext().getString(R.string.feedback_title)));
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    // Each LabeledIntent keeps the resolved activity's own label and icon, so the
                    // added entries look like the normal chooser targets.
                    intentList.add(new LabeledIntent(intent, info.activityInfo.packageName, info.loadLabel(manager), info.icon));
                }
            }
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        getYFContext().startActivity(chooserIntent);
    }

    private void rateApp() {

    }

    /**
     * Shared by the KeepAppRun row tap and by turning its switch on.
     */
    private void showKeepAppRunTips() {
        new AlertDialogBuilder(getYFContext(), -1, R.string.keep_app_run_tips).show();
    }

    private void showTutorial() {
        ((YFActivity) getYFContext()).openPage(R.layout.activity_tutorial, null, false, false);
    }

    /**
     * ThemeManager calls the returned listener with new colours while this view is registered.
     */
    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    /**
     * Releases every kept subscription, the current sync one included, and clears the set. It then
     * unregisters from theme updates and reports the current time format, volume setting and
     * shaking difficulty ordinal as user properties, on every detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();

        ThemeManager.unregister(this);

        AnalyticsTracker.track(UserProperty.timeFormat.create(sfDataManager.getIsMilitaryFormat()));
        AnalyticsTracker.track(UserProperty.autoAdjustVolume.create(sfDataManager.getAutoAdjustVolumn()));
        AnalyticsTracker.track(UserProperty.shakingDifficulty.create(sfDataManager.getShakingDifficulty().ordinal()));
    }

    /**
     * Asks SettingItems to refresh and then rebinds every row, which also replaces the sync-state
     * subscription if the Sync row is bound.
     */
    private void refreshList() {
        SettingItems.refresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the sync-state callback. True restarts the rotation and shows the sync label followed
     * by dots. False stops the rotation and shows the last update time only when it is above zero;
     * otherwise the dotted label stays. The null checks cover callbacks arriving before the Sync
     * row is bound.
     */
    private Action1<Boolean> createSyncListener() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean isSyncing) {
                if (isSyncing) {
                    if (syncImageView != null) {
                        syncImageView.clearAnimation();
                        syncImageView.startAnimation(syncAnimation);
                    }
                    if (syncTextView != null) {
                        syncTextView.setText(String.format(
                                Locale.getDefault(),
                                "%s...",
                                getYFContext().getString(R.string.settings_sync)));
                    }
                } else {
                    if (syncImageView != null) {
                        syncImageView.clearAnimation();
                    }
                    if (syncTextView != null) {
                        // set lastupdatedat
                        long lastUpdatedTime = suDataManager.getLastUpdatedAt().getTime();
                        if (lastUpdatedTime > 0) {
                            syncTextView.setText(
                                    DateFormatUtils.format(
                                            suDataManager.getLastUpdatedAt().getTime()));
                        }
                    }
                }
            }
        };
    }

    /**
     * One holder type serves headers and all other rows, since every view type inflates the same
     * layout; bind switches parts on and off per item.
     */
    private class SettingViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private View textMargin, cellContainer;
        private View textRoot, switchRoot, imageRoot;
        private View dividerMargin;

        private TextView titleText;
        private YFTTView rightText;
        private ImageView iconImage;
        private SwitchButton switchButton;
        private int titleWidth, rightWidth;

        private SettingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            textMargin = itemView.findViewById(R.id.setting_cell_text_margin);
            cellContainer = itemView.findViewById(R.id.setting_cell_container);

            textRoot = itemView.findViewById(R.id.setting_cell_text_root);
            switchRoot = itemView.findViewById(R.id.setting_cell_switch_root);
            imageRoot = itemView.findViewById(R.id.setting_cell_image_root);

            dividerMargin = itemView.findViewById(R.id.setting_cell_dividermargin);

            titleText = ((TextView) itemView.findViewById(R.id.setting_cell_title));
            rightText = ((YFTTView) itemView.findViewById(R.id.setting_cell_right_text));
            // The layout's own widths are captured once, so bind can restore them after shrinking
            // the texts for a row that did not fit.
            titleWidth = titleText.getLayoutParams().width;
            rightWidth = rightText.getLayoutParams().width;

            iconImage = ((ImageView) itemView.findViewById(R.id.setting_cell_image));
            switchButton = (SwitchButton) itemView.findViewById(R.id.setting_cell_switch);

            // Both texts start at size 16; a header bind restyles the title to 14, and holders are
            // reused across types.
            TextStyler.apply(getYFContext(), titleText, null, 0, 16);
            TextStyler.apply(getYFContext(), rightText, null, 0, 16);
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the position set on the row's root view at bind time.
            int position = (Integer) view.getTag();
            handleAction(items.get(position).getAction());
        }
    }

    private void onSettingClick(final SettingAction action) {

    }

    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            onSettingClick(items.get(position).getAction());
        }
    }

    /**
     * Acts only when the row has a non-empty key and the stored value differs from the new state,
     * so a repeat callback with the stored value does nothing. It saves the value, marks a change
     * so the rebind animates, and then runs the per-action effect.
     */
    private class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int position = (Integer) buttonView.getTag();
            String key = items.get(position).getKey();
            if (!key.equals("")
                    && sfDataManager.getBooleanWithKey(key) != isChecked) {
                sfDataManager.put(key, isChecked);
                isSettingChanged.set(true);
                // The row rebind is posted, so the adapter is notified after this switch callback
                // has returned rather than from inside it.
                post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });

                SettingAction action = items.get(position).getAction();
                if (action == TimeFormat) {
                    // A time-format change clears the animation flag and updates the shared
                    // YFTTView format, so time texts use the new format.
                    isSettingChanged.set(false);
                    YFTTView.setIsMilitaryFormat(isChecked);
                } else if (action == KeepAppRun && isChecked) {
                    showKeepAppRunTips();
                } else if (action == HolidayTheme) {
                    CityResources.reload();
                } else if (action == Shaking) {
                    if (isChecked) {
                        // Turning shaking on restores the previously used difficulty; turning it
                        // off stores the disable value, which the Shaking row label then shows.
                        sfDataManager.setShakeDifficulty(sfDataManager.getPrevShakeDiff());
                    } else {
                        sfDataManager.setShakeDifficulty(ShakeDifficulty.disable);
                    }
                } else if (action == CrashReport) {
                    if (isChecked) {
                        // Turning crash reports on opens a dialog whose result rebinds the row, so
                        // the switch matches the stored value after the dialog; turning them off
                        // only shows an alert.
                        new CrashReportDialog(getYFContext(), new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                adapter.notifyItemChanged(position);
                            }
                        }).show();
                    } else {
                        new AlertDialogBuilder(getYFContext(), -1, R.string.collect_crash_info_disable_alert_text).show();
                    }
                }

                // Tracked once for every switch change that passed the check above, whatever its
                // action.
                AnalyticsUtils.track(AnalyticsUtils.AnalyticsEvent.tooltip);
            }
        }
    }

    /**
     * The view type is the item type ordinal, used by RecyclerView to pool holders; bind compares
     * it to the header ordinal to choose the layout branch.
     */
    private class SettingsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((SettingViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType().ordinal();
        }

        public SettingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.listitem_setting, parent, false);
            return new SettingViewHolder(itemView);
        }

        public void bindItemViewHolder(SettingViewHolder holder, int position) {
            final FeatureItem item = items.get(position);
            final int type = getItemViewType(position);
            String settingKey = item.getKey();
            SettingAction action = item.getAction();
            // Only the Sync row reserves room for its icon, and only rows with a non-empty key get
            // a switch; both cut the text area's weight below.
            boolean returnSetting = action == SettingAction.Sync;
            boolean hasSwitch = settingKey != null && !settingKey.equals("");
            // Every item's value must be non-null, since equals is called on it directly.
            boolean hasValue = !item.getValue().equals("");

            // The theme colour is read again on each bind, so rows bound after a theme change pick
            // it up.
            titleColor = ThemeManager.getColors().getTitleColor();

            // Set data
            holder.rootView.setTag(position);

            holder.rightText.setTextColor(titleColor);
            // Header titles are gray; every other title and the right text use the theme colour.
            holder.titleText.setTextColor(type == ItemType.Header.ordinal() ? Color.GRAY : titleColor);
            holder.iconImage.setColorFilter(titleColor);

            if (type == ItemType.Header.ordinal()) {
                // Reset margin
                ((LinearLayout.LayoutParams) holder.textMargin.getLayoutParams()).weight = 15;
                ((LinearLayout.LayoutParams) holder.dividerMargin.getLayoutParams()).weight = 0;
                LinearLayout.LayoutParams rootLayoutParam = ((LinearLayout.LayoutParams) holder.textRoot.getLayoutParams());
                rootLayoutParam.weight = 350;
                rootLayoutParam.gravity = Gravity.BOTTOM | Gravity.START;
                // Bottom margin is 5 units of a 667-unit screen height; on a 1334-pixel-high
                // screen that is 10 pixels.
                rootLayoutParam.bottomMargin = Math.round((ScreenSize.get().y * 5f) / 667);
                holder.imageRoot.setVisibility(View.GONE);
                holder.switchRoot.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.GONE);
                holder.titleText.setText(item.getTitle());
                // Headers are made non-clickable, since a recycled holder may still carry the
                // action listener from a previous bind.
                holder.rootView.setClickable(false);

                TextStyler.apply(getYFContext(), holder.titleText, null, 0, 14);
            } else {
                // Reset margin
                ((LinearLayout.LayoutParams) holder.textMargin.getLayoutParams()).weight = 30;
                ((LinearLayout.LayoutParams) holder.dividerMargin.getLayoutParams()).weight = 30;
                LinearLayout.LayoutParams rootLayoutParam = ((LinearLayout.LayoutParams) holder.textRoot.getLayoutParams());
                // The text area weight starts at 335. Sync subtracts 40 and a switch subtracts 50,
                // so a Sync row without a switch gets 295, a switch row 285 and a plain row 335.
                rootLayoutParam.weight = 335 - (returnSetting ? 40 : 0) - (hasSwitch ? 50 : 0);
                rootLayoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                rootLayoutParam.bottomMargin = 0;
                holder.rootView.setClickable(true);
                holder.rootView.setOnClickListener(actionListener);

                // The icon is hidden by default and only the Sync row turns it back on.
                holder.iconImage.setVisibility(View.GONE);
                holder.titleText.setText(item.getTitle());
                if (hasValue) {
                    holder.rightText.setText(item.getValue());
                    holder.rightText.setVisibility(View.VISIBLE);
                } else {
                    holder.rightText.setVisibility(View.GONE);
                }

                holder.imageRoot.setVisibility(returnSetting ? View.VISIBLE : View.GONE);

                boolean value;

                // The listener and tag are attached before the state is set, and the NoEvent
                // setters keep the bind from firing the listener. The state animates only when a
                // setting changed since the view last became visible.
                if (hasSwitch) {
                    holder.switchRoot.setVisibility(View.VISIBLE);
                    holder.switchButton.setTag(position);
                    holder.switchButton.setOnCheckedChangeListener(switchListener);
                    value = sfDataManager.getBooleanWithKey(settingKey);
                    if (isSettingChanged.get()) {
                        holder.switchButton.setCheckedNoEvent(value);
                    } else {
                        holder.switchButton.setCheckedImmediatelyNoEvent(value);
                    }

                } else {
                    holder.switchRoot.setVisibility(View.GONE);
                }

                // Compound drawables are cleared on every bind, since only KeepAppRun adds one and
                // holders are recycled.
                holder.titleText.setCompoundDrawables(null, null, null, null);

                switch (item.getAction()) {
                    case Login: {
                        // The user name replaces the title only when SettingItems reports a login
                        // and the user id is zero or more; otherwise the row reads as sign in.
                        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
                        if (SettingItems.isLoggedIn()) {
                            if (suDataManager.getUserId() >= 0) {
                                holder.titleText.setText(suDataManager.getUserName());
                            } else {
                                holder.titleText.setText(getYFContext().getString(R.string.settings_sign_in));
                            }
                        } else {
                            holder.titleText.setText(getYFContext().getString(R.string.settings_sign_in));
                        }
                        break;
                    }
                    case Sync:
                        // The sync listener updates whatever views were last bound for the Sync
                        // row, through these fields. Each bind replaces the previous sync-state
                        // subscription, and the last one is released when the view is detached.
                        syncImageView = holder.iconImage;
                        syncTextView = holder.rightText;
                        holder.iconImage.setImageBitmap(syncBitmap);
                        holder.iconImage.setVisibility(View.VISIBLE);
                        // Without a stored update time above zero, the right text keeps the value
                        // set from the item earlier in this bind.
                        long lastUpdateTime = suDataManager.getLastUpdatedAt().getTime();
                        if (lastUpdateTime > 0) {
                            holder.rightText.setText(DateFormatUtils.format(suDataManager.getLastUpdatedAt().getTime()));
                        }
                        if (syncSubscription != null) {
                            syncSubscription.unsubscribe();
                            subscriptions.remove(syncSubscription);
                        }
                        // Each bind subscribes a fresh listener for the views just stored, after
                        // the old subscription is released, so only one sync listener stays
                        // active.
                        syncSubscription = SyncManager.subscribeSyncState(createSyncListener());
                        subscriptions.add(syncSubscription);
                        break;
                    case BedtimeReminder:
                        // The right text is shown at half opacity while the reminder is off and at
                        // full opacity while it is on.
                        if (CoreDataManager.getSfDataManager().getNeedBedtimeReminder()) {
                            holder.rightText.setAlpha(1f);
                        } else {
                            holder.rightText.setAlpha(0.5f);
                        }

                        // Every bind of this row emits false on the bedtime channel.
                        NotificationChannels.bedtime.onNext(false);

                        // The item's value is rewritten from the stored minute count, so the later
                        // fit check measures the text shown.
                        item.setValue(
                                SleepApp.getInstance().getString(
                                        R.string.time_period_mins,
                                        CoreDataManager.getSfDataManager().getBedtimeReminderMin()));
                        holder.rightText.setText(item.getValue());
                        holder.rightText.setVisibility(View.VISIBLE);
                        break;
                    case AlarmClock:
                        if (CoreDataManager.getSfDataManager().getNeedNotiAlarm()) {
                            holder.rightText.setAlpha(1f);
                        } else {
                            holder.rightText.setAlpha(0.5f);
                        }

                        // The alarm is stored in 12-hour form; HOUR takes 0 to 11 and AM_PM picks
                        // the half, so hour 7 with AM_PM 1 shows 19:00 in 24-hour format. Seconds
                        // still come from the current time.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR, CoreDataManager.getSuDataManager().getAlarmHour());
                        c.set(Calendar.MINUTE, CoreDataManager.getSuDataManager().getAlarmMinute());
                        c.set(Calendar.AM_PM, CoreDataManager.getSuDataManager().getAlarmAmPm());
                        holder.rightText.setTimeText(c);
                        holder.rightText.setAMPMRatio(0.5f);
                        holder.rightText.setVisibility(View.VISIBLE);
                        break;
                    case Shaking:
                        // Shows the label of the stored difficulty, which is the disable value
                        // whenever the shaking switch is off.
                        holder.rightText.setText(sfDataManager.getShakingDifficulty().getLabel());
                        break;
                    case KeepAppRun:
                        Drawable answerImage = new BitmapDrawable(getYFContext().getResources(),
                                BitmapLoader.load(getYFContext(), R.drawable.questionmark_circle_icon, 1));
                        // The question-mark icon is 25 units of a 375-unit width and its padding
                        // 10 units; on a 750-pixel-wide screen that is 50 and 20 pixels.
                        int answerImageSize = ScreenSize.get().x * 25 / 375;
                        answerImage.setBounds(0, 0, answerImageSize, answerImageSize);

                        holder.titleText.setCompoundDrawables(null, null, answerImage, null);
                        holder.titleText.setCompoundDrawablePadding(ScreenSize.get().x * 10 / 375);
                        break;

                }

            }

            // Check if views fit
            holder.titleText.measure(0, 0);
            // Measuring with zero specs, which means unspecified, gives each text its natural
            // single-line size for the fit check below.
            holder.rightText.measure(0, 0);
            // The text area width is its weight scaled from a 375-unit width. Weight 335 on a
            // 1080-pixel screen gives round(964.8) = 965 pixels.
            int parentWidth = Math.round(
                    (((LinearLayout.LayoutParams) holder.textRoot.getLayoutParams()).weight * ScreenSize.get().x) / 375f);
            int contentWidth = holder.titleText.getMeasuredWidth() + holder.rightText.getMeasuredWidth();
            // A row overflows when both texts plus, when a value is shown, a gap of 20/375 of the
            // width, 57 pixels at 1080, exceed the area. Overflow splits it 70/30 with a value, or
            // gives the title all of it without one; otherwise the captured layout widths are
            // restored.
            if (contentWidth + (hasValue ? ScreenSize.get().x * 20 / 375 : 0) > parentWidth) {
                holder.titleText.getLayoutParams().width = Math.round(parentWidth * (hasValue ? 0.7f : 1));
                holder.rightText.getLayoutParams().width = Math.round(parentWidth * (hasValue ? 0.3f : 0));
                holder.titleText.requestLayout();
                holder.rightText.requestLayout();
            } else {
                holder.titleText.getLayoutParams().width = holder.titleWidth;
                holder.rightText.getLayoutParams().width = holder.rightWidth;
                holder.titleText.requestLayout();
                holder.rightText.requestLayout();
            }

            // Cell height is the title height plus 40/667 of the screen height for headers or
            // 20/667 for other rows, but never less than 7 percent of it. On a 1920-pixel-high
            // screen a 50-pixel row title gives 107, so the 134 minimum is used.
            holder.cellContainer.getLayoutParams().height = Math.max(
                    holder.titleText.getMeasuredHeight() + ScreenSize.get().y * (type == ItemType.Header.ordinal() ? 40 : 20) / 667,
                    ScreenSize.get().y * 7 / 100);
            holder.cellContainer.requestLayout();
        }
    }

    /**
     * Recolours the title and back icon at once and stores the title colour; list rows pick up the
     * new colour only when they are next bound.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            titleView.setTextColor(themeColors.getTitleColor());
            backButton.setColorFilter(themeColors.getIconColor());
            titleColor = themeColors.getTitleColor();
        }
    };
}
