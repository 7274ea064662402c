/*
 * Shows the app's settings as a themed RecyclerView list and routes row taps and switch toggles to
 * other screens, dialogs, data sync, CSV export and stored preferences. onCreate builds the views
 * and the adapter, wires the back button and the title, and registers with ThemeManager, while
 * onResume and several callbacks call refreshSettings to refresh the options and rebind every row.
 * SettingsAdapter binds each SettingOption by its cell type and stores the row position in view
 * tags, which OptionListener and SwitchListener read back to find the option. Rx subscriptions are
 * collected in disposables and disposed in onDestroy, and the busy flag carries a switch toggle's
 * state into the next bind.
 */
package fensalix.sleep.activities.setting;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.kyleduo.switchbutton.SwitchButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.city.resources.CityResources;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.profile.ForestRedeemDialog;
import fensalix.sleep.activities.profile.ProfileActivity;
import fensalix.sleep.activities.profile.ProfileSettingView;
import fensalix.sleep.activities.tutorial.TutorialActivity;
import fensalix.sleep.constants.AppearanceMode;
import fensalix.sleep.constants.CCKeys;
import fensalix.sleep.constants.CellType;
import fensalix.sleep.constants.ShakingDifficulty;
import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;
import fensalix.sleep.dialogs.CrashReportDialog;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.UserWrapper;
import fensalix.sleep.network.LogNao;
import fensalix.sleep.network.ReceiptNao;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.ShareManager;
import fensalix.sleep.tools.SignInUpTool;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.YFTime;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.CustomPreference;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.ktextension.KtExtension;
import fensalix.sleep.tools.notification.NotificationPublisher;
import fensalix.sleep.tools.system.SystemChecker;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.sleep.utils.helpcenter.HelpCenterUtilKt;
import fensalix.utils.sthelpcenter.STHelpCenter;
import fensalix.utils.stl10n.L10nUtils;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 * Settings screen that implements Themed, so ThemeManager can push theme changes through
 * getThemeConsumer once onCreate has registered the activity.
 */
public class SettingsActivity extends YFActivity implements Themed {
  /**
   * Both data managers are fetched once, when the activity is constructed, and are shared by the
   * binding code, the listeners and the sign-in flows.
   */
  private SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
  private SUDataManager suDataManager = CoreDataManager.getSuDataManager();

  private View rootView;
  private View divider;
  private TextView titleView;
  private ImageView backButton;

  private RecyclerView recyclerView;
  private SettingsAdapter adapter;
  /**
   * Every adapter call reads from this list, whether counting, binding, or resolving a tagged
   * position in a listener, so positions in view tags only make sense against it.
   */
  private List<SettingOption> options = SettingOptionManager.getOptions();

  /**
   * A single instance of each listener is shared by all rows, because each row records its own
   * position in a tag that the listener reads back.
   */
  private OptionListener optionListener = new OptionListener();
  private SwitchListener switchListener = new SwitchListener();
  private WhyListener whyListener = new WhyListener();

  private LayoutInflater inflater;

  /**
   * Set when the user flips a switch, so the rebind of that row uses the animated no-event setter.
   * It is cleared on resume and right away for the time-format switch.
   */
  private AtomicBoolean busy = new AtomicBoolean(false);
  /**
   * True only when the stored build number is larger than the running one. It decides whether the
   * Version row is clickable and whether a tap on it opens the store.
   */
  private boolean needsUpdate = false;

  /**
   * These point at the Sync row's views from its latest bind. createSyncBusyConsumer updates them
   * and checks each one for null first.
   */
  private ImageView syncIconView;
  private TextView syncTextView;
  private Bitmap syncBitmap;
  private Animation syncAnimation;

  /**
   * Holds every subscription this screen creates, including the current sync-state one, so that
   * onDestroy can dispose them all together.
   */
  private Set<Disposable> disposables = new HashSet<>();
  private Disposable syncStateDisposable;
  private ACProgressFlower progressDialog;

  /**
   * Runs the base theme handling, then recolors the root, divider, title and back button. Every
   * row is rebound because onBindViewHolder reads the current theme's colors on each bind.
   */
  private Consumer<Theme> themeConsumer = new Consumer<Theme>() {
    @Override public void accept(Theme theme) throws Throwable {
      baseThemeConsumer.accept(theme);

      ThemeManager.INSTANCE.applyRootTheme(rootView, theme, ThemeManager.INSTANCE.getRootThemeOption(SettingsActivity.this));

      divider.setBackgroundColor(theme.getDividerColor());

      titleView.setTextColor(theme.getTextColor());

      backButton.setColorFilter(theme.getBackButtonColor());

      adapter.notifyItemRangeChanged(0, options.size());
    }
  };

  /**
   * Builds the screen. Views and the adapter must exist before refreshSettings and before
   * ThemeManager.register, because the theme consumer and the refresh both touch them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_setting);

    progressDialog =
        new ACProgressFlower.Builder(this)
            .direction(100)
            .themeColor(Color.WHITE)
            .build();

    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The sync icon bitmap and its rotation animation are loaded once here and reused every time
    // the Sync row is bound or changes state.
    syncBitmap = BitmapLoader.loadBitmap(this, R.drawable.sync_btn, 1);
    syncAnimation = AnimationUtils.loadAnimation(this, R.anim.sync_rotation_anim);

    rootView = findViewById(R.id.settingview_root);
    KtExtension.INSTANCE.applyStatusBarPadding(rootView, findViewById(R.id.status_bar));

    divider = findViewById(R.id.divider);
    titleView = (TextView) findViewById(R.id.settingview_title);
    backButton = (ImageView) findViewById(R.id.settingview_backbutton);
    recyclerView = (RecyclerView) findViewById(R.id.settingview_recyclerview);

    // The anonymous animator overrides a method named f so that it returns true for every holder
    // passed in.
    recyclerView.setItemAnimator(new DefaultItemAnimator() {
      @Override public boolean f(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
      }
    });

    adapter = new SettingsAdapter();

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.M2(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // Nothing has been bound yet at this point. refreshSettings later refreshes the options and
    // notifies again.
    adapter.notifyDataSetChanged();

    // Example: if the stored build_number is 30400100, then 30400100 <= 30400000 is false, the
    // negation makes needsUpdate true, and the Version row becomes clickable. When the key is
    // missing, the default 30400000 gives false.
    needsUpdate =
        !(UserDefault.Companion
            .getInt(SettingsActivity.this, CCKeys.build_number.name(), 30400000) <=
            30400000);

    // The title's font is fitted inside a box scaled to the screen. For example, on a
    // 750-pixel-wide screen the width is 750 * 255 / 375 = 510.
    TextStyle.applyFitFont(this, titleView, YFFonts.REGULAR, 20,
        new Point(screenSize.x * 255 / 375, screenSize.y * 45 / 667));

    YFTouchListener listener = new YFTouchListener();
    backButton.setOnTouchListener(listener);
    // The consumer closes the screen. Its subscription is kept in disposables so that onDestroy
    // releases it.
    disposables.add(RxView.a(backButton)
        .T(new Consumer<Unit>() {
          @Override public void accept(Unit unit) {
            finish();
          }
        }));
    // The consumer attached to the title uploads the debug info from sfDataManager. Success shows
    // an alert, and a failure shows nothing.
    disposables.add(
        RxView.b(titleView)
            .T(new Consumer<Unit>() {
              @Override public void accept(Unit unit) {
                LogNao.uploadLog(sfDataManager.getDebugInfo())
                    .i(AndroidSchedulers.mainThread())
                    .a(new YFAutoDisposeSingleObserver<Response<Void>>() {
                      @Override public void onSuccess(Response<Void> value) {
                        new YFAlertDialog(
                            SettingsActivity.this,
                            null,
                            String.format(Locale.getDefault(), "Log uploaded! %s",
                                String.valueOf(Character.toChars(0x1F601)))
                        ).show(SettingsActivity.this);
                      }

                      @Override public void onError(Throwable e) {

                      }
                    });
              }
            })
    );

    // Fills the list for the first bind, before the activity is registered for theme updates.
    refreshSettings();

    ThemeManager.INSTANCE.register(this);
  }

  /**
   * Unregisters from theme updates and disposes every stored subscription, the sync-state one
   * included. It then logs the final time-format and shaking-difficulty settings as analytics
   * preferences.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    ThemeManager.INSTANCE.unregister(this);

    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
    disposables.clear();

    FIRAnalytics.logEvent(CustomPreference.militaryFormat.withValue(sfDataManager.getIsMilitaryFormat()));
    FIRAnalytics.logEvent(CustomPreference.shakingDifficulty.withLevel(sfDataManager.getShakingDifficulty().ordinal()));
  }

  /**
   * Replaces the stored intent so that onResume, which calls getIntent, sees the extras of the
   * newest launch.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    setIntent(intent);
  }

  /**
   * Clears busy so that resumed rows bind without animation, and refreshes the options, which
   * other screens opened from here may have changed.
   */
  @Override protected void onResume() {
    super.onResume();

    busy.set(false);

    refreshSettings();

    Intent intent = getIntent();
    // The sign-up request is a one-shot extra. It is removed before the dialog is shown so that a
    // later resume of the same intent does not open the dialog again.
    if (intent.getBooleanExtra("require_sign_up_dialog", false)) {
      intent.removeExtra("require_sign_up_dialog");
      showSignUp();
    }
  }

  /**
   * Calls SettingOptionManager.refresh and then rebinds every row, so row text such as the user
   * name, the alarm time or the reminder minutes reflects the current stored values.
   */
  private void refreshSettings() {
    SettingOptionManager.refresh();

    adapter.notifyDataSetChanged();
  }

  private void onWhyClicked(SettingType type) {

  }

  private void openChangeLanguage() {
    startActivity(new Intent(this, ChangeLanguageActivity.class));
  }

  private void openAlarmClock() {
    startActivity(new Intent(this, AlarmClockActivity.class));
  }

  private void openAppearance() {
    startActivity(new Intent(this, AppearanceActivity.class));
  }

  private void showKeepAppRunTips() {
    new YFAlertDialog(this, -1, R.string.keep_app_run_tips).show(this);
  }

  private void openPremium() {
    startActivity(new Intent(this, PremiumActivity.class));
  }

  private void onGiveRate() {

  }

  private void openShaking() {
    startActivity(new Intent(this, ShakingDifficultyActivity.class));
  }

  /**
   * Opens the combined sign-in and sign-up flow. Each success callback runs the same follow-up
   * that the dedicated dialogs use.
   */
  private void showSignInTool() {
    SignInUpTool.INSTANCE.showSignInUp(
        this,
        getSupportFragmentManager(),
        false,
        new Consumer<Unit>() {
          @Override public void accept(Unit unit) {
            onSignUpSuccess();
          }
        },
        new Consumer<Unit>() {
          @Override public void accept(Unit unit) {
            onSignInSuccess();
          }
        }
    );
  }

  /**
   * Shows the dialog in sign-in mode. Its Kotlin callback runs onSignInSuccess and returns
   * Unit.INSTANCE, as a Function0 requires.
   */
  private void showSignIn() {
    SignInUpDialogForVIVO m = new SignInUpDialogForVIVO();

    m.setSignType(SignType.signin);
    m.setOnSignInListener(new Function0<Unit>() {
      @Override public Unit invoke() {
        onSignInSuccess();

        return Unit.INSTANCE;
      }
    });
    m.show(getSupportFragmentManager(), "SignInUpDialogForVIVO");
  }

  /**
   * Uploads the stored premium receipt for the newly signed-in user, with both outcomes left
   * unhandled. It then copies the default bed time, wake time and holiday flag from the latest
   * Building, when there is one, and refreshes the rows.
   */
  private void onSignInSuccess() {
    ReceiptNao.uploadReceipt(
        suDataManager.getUserId(),
        suDataManager.getRememberToken(),
        sfDataManager.getPremiumReceipt()
    ).a(new YFAutoDisposeSingleObserver<Response<Void>>() {
      @Override public void onSuccess(Response<Void> value) {
      }

      @Override public void onError(Throwable e) {
      }
    });

    Building building = Building.getLatest();
    if (building != null) {
      Calendar bedTime = Calendar.getInstance();
      bedTime.setTime(building.getBedTime());
      suDataManager.setDefaultBedTime(bedTime);

      Calendar wakeTime = Calendar.getInstance();
      wakeTime.setTime(building.getWakeTime());
      suDataManager.setDefaultWakeTime(wakeTime);

      suDataManager.setHolidayFlag(building.getHolidayFlag());

      // Converts the stored alarm to minutes of the day. Example: hour 7, minute 30 and PM give (7
      // + 12) * 60 + 30 = 1170.
      int wakeMin = (suDataManager.getAlarmHour() + (suDataManager.getAlarmAmPm() == Calendar.AM ? 0 : 12)) * 60 + suDataManager.getAlarmMinute();
      boolean alarmValid = YFTime.isInSleepPeriod(bedTime, wakeTime, wakeMin);

      // When the alarm falls outside the period from bed time to wake time, it is reset to the
      // wake time's AM/PM, 12-hour hour and minute.
      if (!alarmValid) {
        int ampm = wakeTime.get(Calendar.AM_PM);
        int hour = wakeTime.get(Calendar.HOUR);
        int min = wakeTime.get(Calendar.MINUTE);
        suDataManager.setAlarm(ampm, hour, min);
      }
    }

    refreshSettings();
  }

  /**
   * Shows the dialog in sign-up mode. The listener ignores the UserWrapper it receives and runs
   * onSignUpSuccess.
   */
  private void showSignUp() {
    SignInUpDialogForVIVO m = new SignInUpDialogForVIVO();

    m.setSignType(SignType.signup);
    m.setOnSignUpListener(new Function1<UserWrapper, Unit>() {
      @Override public Unit invoke(UserWrapper userWrapper) {
        onSignUpSuccess();

        return Unit.INSTANCE;
      }
    });
    m.show(getSupportFragmentManager(), "SignInUpDialogForVIVO");
  }

  /**
   * After sign-up, checks for a referral and shows a redeem dialog when the check reports one. It
   * also uploads the premium receipt and refreshes the rows so the Login row shows the account.
   */
  private void onSignUpSuccess() {
    NotificationPublisher.INSTANCE.checkForestReferral(
        this,
        new Consumer<ProfileSettingView.ForestReferralType>() {
          @Override public void accept(ProfileSettingView.ForestReferralType type) {
            ForestRedeemDialog dialog = new ForestRedeemDialog(
                SettingsActivity.this,
                type,
                new Consumer<Unit>() {
                  @Override public void accept(Unit unit) {
                  }
                }
            );

            dialog.show(getSupportFragmentManager(), "forest_redeem_dialog");
          }
        }
    );

    ReceiptNao.uploadReceipt(
        suDataManager.getUserId(),
        suDataManager.getRememberToken(),
        sfDataManager.getPremiumReceipt()
    ).a(new YFAutoDisposeSingleObserver<Response<Void>>() {
      @Override public void onSuccess(Response<Void> value) {
      }

      @Override public void onError(Throwable e) {
      }
    });

    refreshSettings();
  }

  /**
   * Starts a sync with no success callback. Progress reaches the Sync row through the observer
   * created in createSyncBusyConsumer, and any error is shown in an alert with its localized
   * message.
   */
  private void syncData() {
    SyncManager
        .sync(
            null,
            new Consumer<Throwable>() {
              @Override public void accept(Throwable e) throws Throwable {
                new YFAlertDialog(
                    SettingsActivity.this,
                    getString(R.string.fail_message_unknown),
                    e.getLocalizedMessage()
                ).show(SettingsActivity.this);
              }
            }
        );
  }

  /**
   * Dispatches a tapped row by its SettingType. Types with no matching branch, and branches with
   * empty bodies, do nothing.
   */
  public void onOptionClicked(SettingType type) {
    if (type == SettingType.MoreFeature) {
      openPremium();
    } else if (type == SettingType.Login) {
      // A negative user id means no one is signed in. A signed-in user goes straight to the
      // profile.
      if (suDataManager.getUserId() < 0) {
        // When the device check passes and the user is not premium, the sign-in dialog opens.
        // Otherwise a non-premium user gets an alert offering the premium screen, and a premium
        // user gets the combined sign-in and sign-up tool.
        if (SystemChecker.INSTANCE.isVivo() && !sfDataManager.isPremium()) {
          showSignIn();
        } else {
          if (!sfDataManager.isPremium()) {
            new YFAlertDialog(
                this,
                -1,
                R.string.need_premium_content,
                R.string.need_premium_go,
                new Consumer<Unit>() {
                  @Override public void accept(Unit unit) {
                    startActivity(new Intent(SettingsActivity.this, PremiumActivity.class));
                  }
                },
                new Consumer<Unit>() {
                  @Override public void accept(Unit unit) {

                  }
                }
            ).show(this);
          } else {
            showSignInTool();
          }
        }
      } else {
        openProfile();
      }
    } else if (type == SettingType.Sync) {
      syncData();
    } else if (type == SettingType.ClearHistory) {
    } else if (type == SettingType.ForgotPSWD) {
      showForgotPassword();
    } else if (type == SettingType.BedtimeReminder) {
      showBedtimeReminder();
    } else if (type == SettingType.AlarmClock) {
      openAlarmClock();
    } else if (type == SettingType.Display) {
      openAppearance();
    } else if (type == SettingType.Shaking) {
      openShaking();
    } else if (type == SettingType.KeepAppRun) {
      showKeepAppRunTips();
    } else if (type == SettingType.NewRound) {
      openNewRound();
    } else if (type == SettingType.ChangeLang) {
      openChangeLanguage();
    } else if (type == SettingType.GiveRate) {
      onGiveRate();
    } else if (type == SettingType.FAQ) {
      openFaq();
    } else if (type == SettingType.BetaTesting) {

    } else if (type == SettingType.Tutorial) {
      openTutorial();
    } else if (type == SettingType.GenBuilding) {
      generateTestData();
    } else if (type == SettingType.ExportCsv) {
      // The progress dialog stays up until exportCsv dismisses it, and exportCsv runs on both the
      // success path and the error path of the sync.
      progressDialog.show();

      // Export after syncing, whether the sync succeeded or not
      SyncManager.sync(
          new Consumer<Unit>() {
            @Override public void accept(Unit unit) {
              exportCsv();
            }
          },
          new Consumer<Throwable>() {
            @Override public void accept(Throwable e) {
              exportCsv();
            }
          });
    } else if (type == SettingType.PrivacyPolicy) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy/")));
    } else if (type == SettingType.Version) {
      // Version taps only act when an update is pending. The market URI is tried first, and the
      // web store page is used when no activity can handle that scheme.
      if (needsUpdate) {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException exception) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
      }
    }
  }

  /**
   * The stored flag defaults to true, so the external help center opens unless the flag has been
   * stored as false, in which case the local FaqActivity opens.
   */
  public void openFaq() {
    Boolean goFaqCenter = UserDefault.Companion.getBoolean(this, CCKeys.ENABLE_FAQ_SYSTEM_ANDROID.name(), true);
    if (!goFaqCenter) {
      Intent intent = new Intent(this, FaqActivity.class);
      startActivity(intent);
    } else {
      HelpCenterUtilKt.openHelpCenter(STHelpCenter.INSTANCE, this, null, null);
    }
  }

  /**
   * Caches the row's sub-views and records the title and right-text widths from the layout, so a
   * bind can restore them after an earlier bind narrowed them.
   */
  private class OptionViewHolder extends RecyclerView.ViewHolder {
    private View root;
    private View textMargin;
    private View container;
    private View textRoot;
    private View switcherRoot;
    private View imageRoot;
    private View divider;
    private View dividerMargin;
    private TextView title;
    private YFTTView rightText;
    private ImageView image;
    private SwitchButton switcher;
    private int defaultTitleWidth;
    private int defaultRightTextWidth;

    private OptionViewHolder(View itemView) {
      super(itemView);

      root = itemView;
      textMargin = itemView.findViewById(R.id.text_margin);
      container = itemView.findViewById(R.id.container);
      textRoot = itemView.findViewById(R.id.text_root);
      switcherRoot = itemView.findViewById(R.id.switcher_root);
      imageRoot = itemView.findViewById(R.id.image_root);
      dividerMargin = itemView.findViewById(R.id.divider_margin);
      title = (TextView) itemView.findViewById(R.id.title);
      rightText = (YFTTView) itemView.findViewById(R.id.right_text);
      image = (ImageView) itemView.findViewById(R.id.image);
      switcher = (SwitchButton) itemView.findViewById(R.id.switcher);
      divider = itemView.findViewById(R.id.divider);
      defaultTitleWidth = title.getLayoutParams().width;
      defaultRightTextWidth = rightText.getLayoutParams().width;

      YFFonts fonts = YFFonts.REGULAR;
      TextStyle.applyFont(SettingsActivity.this, title, fonts, 16);
      TextStyle.applyFont(SettingsActivity.this, rightText, fonts, 16);
    }
  }

  /**
   * Binds SettingOption rows. Because getItemViewType returns the cell type's ordinal,
   * RecyclerView reuses a holder only for rows of the same cell type, so header and option layouts
   * never mix in one holder.
   */
  private class SettingsAdapter extends RecyclerView.Adapter<OptionViewHolder> {
    @NonNull @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View root = inflater.inflate(R.layout.listitem_setting, parent, false);

      OptionViewHolder holder = new OptionViewHolder(root);

      return holder;
    }

    /**
     * Every bind resets colors, weights, visibility, the click state and the tags, because holders
     * are recycled and must not keep values from the row they showed before.
     */
    @Override public void onBindViewHolder(@NonNull final OptionViewHolder holder, int position) {
      SettingOption option = options.get(position);
      int type = getItemViewType(position);

      String key = option.getKey();

      boolean hasSync = option.getType() == SettingType.Sync;
      // A non-empty key means the option is a boolean preference shown with a switch. The same key
      // is used to read and write sfDataManager.
      boolean hasSwitcher = !key.equals("");
      boolean hasRightText = false;

      ThemeManager tm = ThemeManager.INSTANCE;
      Theme theme = tm.getCurrentTheme();

      // The position is stored in the tag that OptionListener reads. For switch rows it is also
      // stored on the switch for SwitchListener.
      holder.root.setTag(position);
      holder.rightText.setTextColor(theme.getTextColor());
      if (type == CellType.Header.ordinal()) {
        holder.title.setTextColor(theme.getHeaderTextColor());
      } else {
        holder.title.setTextColor(theme.getTextColor());
      }
      holder.image.setColorFilter(theme.getIconColor());
      holder.divider.setBackgroundColor(theme.getDividerColor());

      // Header rows get a narrower left margin, bottom-aligned text and no trailing widgets, are
      // not clickable, and use a 14-point title instead of the holder's default of 16.
      if (type == CellType.Header.ordinal()) {
        ((LinearLayout.LayoutParams) holder.textMargin.getLayoutParams()).weight = 15;
        ((LinearLayout.LayoutParams) holder.dividerMargin.getLayoutParams()).weight = 0;
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) holder.textRoot.getLayoutParams();
        textParams.weight = 350;
        textParams.gravity = Gravity.START | Gravity.BOTTOM;
        textParams.bottomMargin = Math.round(YFMath.getScreenSize().y * 5 / 667f);

        holder.imageRoot.setVisibility(View.GONE);
        holder.switcherRoot.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.GONE);

        holder.title.setText(option.getTitle());

        holder.root.setClickable(false);

        TextStyle.applyFont(SettingsActivity.this, holder.title, YFFonts.REGULAR, 14);
      } else {
        ((LinearLayout.LayoutParams) holder.textMargin.getLayoutParams()).weight = 30;
        ((LinearLayout.LayoutParams) holder.dividerMargin.getLayoutParams()).weight = 30;
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) holder.textRoot.getLayoutParams();
        // The text area's weight leaves room for the trailing widgets. Example: a switch row gets
        // 335 - 50 = 285, a Sync row gets 335 - 40 = 295, and a plain row gets 335.
        textParams.weight = 335 - (hasSync ? 40 : 0) - (hasSwitcher ? 50 : 0);
        textParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        textParams.bottomMargin = 0;

        holder.root.setClickable(true);
        holder.root.setOnClickListener(optionListener);

        holder.image.setVisibility(View.GONE);

        holder.title.setText(option.getTitle());

        holder.rightText.setVisibility(View.GONE);
        holder.imageRoot.setVisibility(hasSync ? View.VISIBLE : View.GONE);
        if (hasSwitcher) {
          holder.switcherRoot.setVisibility(View.VISIBLE);
          holder.switcher.setTag(position);
          holder.switcher.setOnCheckedChangeListener(switchListener);

          // After a user toggle, busy is true and the animated no-event setter is used. Other
          // binds jump straight to the stored state. Neither setter calls switchListener, so
          // binding writes no preferences.
          if (busy.get()) {
            holder.switcher.setCheckedNoEvent(sfDataManager.getBooleanWithKey(key));
          } else {
            holder.switcher.setCheckedImmediatelyNoEvent(sfDataManager.getBooleanWithKey(key));
          }
        } else {
          holder.switcherRoot.setVisibility(View.GONE);
        }

        // Clears any end icon that a recycled holder may still carry from the KeepAppRun row.
        holder.title.setCompoundDrawables(null, null, null, null);

        switch (option.getType()) {
          case Login: {
            SUDataManager suDataManager = CoreDataManager.getSuDataManager();
            // The user name replaces the title only when the option manager allows it and a user
            // is signed in. Otherwise the localized sign-in label is shown.
            if (SettingOptionManager.shouldShowUserName() && suDataManager.getUserId() >= 0) {
              holder.title.setText(suDataManager.getUserName());
            } else {
              holder.title.setText(getString(R.string.settings_sign_in));
            }
          }
          break;
          case Sync: {
            // The bound Sync views are remembered for the sync-state observer. The previous
            // subscription is disposed and removed first, so only one observer is updating the row
            // at any time.
            syncIconView = holder.image;
            syncTextView = holder.rightText;
            syncIconView.setImageBitmap(syncBitmap);
            syncIconView.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            // A last-update time of zero or below means there has never been a sync, so the right
            // text keeps whatever it held.
            if (suDataManager.getLastUpdatedAt().getTime() > 0) {
              holder.rightText.setText(YFTime.formatUpdatedTime(SettingsActivity.this, suDataManager.getLastUpdatedAt().getTime()));
            }

            hasRightText = true;
            if (syncStateDisposable != null) {
              disposables.remove(syncStateDisposable);
              syncStateDisposable.dispose();
            }
            syncStateDisposable = SyncManager.observeSyncState(createSyncBusyConsumer());
            disposables.add(syncStateDisposable);
          }
          break;
          case BedtimeReminder: {
            if (sfDataManager.getNeedBedtimeReminder()) {
              holder.rightText.setText(getString(R.string.time_period_mins, CoreDataManager.getSfDataManager().getBedtimeReminderMin()));
            } else {
              holder.rightText.setText(R.string.off);
            }

            hasRightText = true;
            holder.rightText.setVisibility(View.VISIBLE);
          }
          break;
          case AlarmClock: {
            if (sfDataManager.getNeedNotiAlarm()) {
              // Fills a Calendar from the stored 12-hour alarm fields so the time view can format
              // it, with its AM/PM part drawn at half size.
              Calendar c = Calendar.getInstance();
              c.set(Calendar.HOUR, CoreDataManager.getSuDataManager().getAlarmHour());
              c.set(Calendar.MINUTE, CoreDataManager.getSuDataManager().getAlarmMinute());
              c.set(Calendar.AM_PM, CoreDataManager.getSuDataManager().getAlarmAmPm());
              holder.rightText.setTimeText(c);
              holder.rightText.setAMPMRatio(0.5F);
            } else {
              holder.rightText.setText(R.string.off);
            }

            hasRightText = true;
            holder.rightText.setVisibility(View.VISIBLE);
          }
          break;
          case Display: {
            hasRightText = true;
            holder.rightText.setVisibility(View.VISIBLE);

            // A null auto-switch value is treated as off, and the label then shows the light or
            // dark mode.
            Boolean autoSwitch = ThemeManager.INSTANCE.getAutoSwitch();
            if (autoSwitch == null || !autoSwitch) {
              if (ThemeManager.INSTANCE.getAppearanceMode() == AppearanceMode.LIGHT) {
                holder.rightText.setText(R.string.appearance_light_mode);
              } else {
                holder.rightText.setText(R.string.appearance_dark_mode);
              }
            } else {
              holder.rightText.setText(R.string.appearance_auto_switch);
            }
          }
          break;
          case Shaking: {
            if (sfDataManager.getShakeEnabled()) {
              holder.rightText.setText(sfDataManager.getShakingDifficulty().getLabel());
            } else {
              holder.rightText.setText(R.string.off);
            }

            holder.rightText.setVisibility(View.VISIBLE);
            hasRightText = true;
          }
          break;
          case ChangeLang: {
            holder.rightText.setText(L10nUtils.INSTANCE.getCurrentLanguage().getDisplayName());
            holder.rightText.setVisibility(View.VISIBLE);
            hasRightText = true;
          }
          break;
          case KeepAppRun: {
            // Adds a theme-tinted question-mark icon at the end of the title. Example: on a
            // 750-pixel-wide screen the icon is 750 * 25 / 375 = 50 pixels and the padding is 20.
            Drawable drawable = new BitmapDrawable(getResources(), BitmapLoader.loadBitmap(SettingsActivity.this, R.drawable.questionmark_circle_icon, 1));
            int size = screenSize.x * 25 / 375;
            drawable.setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
            drawable.setBounds(0, 0, size, size);
            holder.title.setCompoundDrawables(null, null, drawable, null);

            holder.title.setCompoundDrawablePadding(screenSize.x * 10 / 375);
          }
          break;
          case Version: {
            // The title shows the running version and build number. The update note is appended
            // only when the stored build number is larger.
            int buildNumber = UserDefault.Companion
                .getInt(SettingsActivity.this, CCKeys.build_number.name(), 30400000);
            String subStr = "";
            if (buildNumber > 30400000) {
              subStr = getString(R.string.settings_need_update, buildNumber);
            }
            String versionStr = String.format(Locale.US, "VER %s #%d %s", "3.4.1", 30400000, subStr);
            holder.title.setText(versionStr);

            if (!needsUpdate) {
              holder.root.setClickable(false);
            } else {
              holder.root.setClickable(true);
            }
          }
          break;
        }
      }

      // Unconstrained measuring gives each text's natural width, which is then compared with the
      // space the row's weight provides.
      holder.title.measure(0, 0);
      holder.rightText.measure(0, 0);

      // Split the row width between title and right text when they don't fit
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.textRoot.getLayoutParams();
      // Example: on a 1080-pixel screen, a switch row with weight 285 has 285 * 1080 / 375 =
      // 820.8, rounded to 821. If the texts plus the 57-pixel gap are wider, the title gets 575
      // and the right text 246. Without right text, the title gets all 821 and the right text 0.
      int textRootWidth = Math.round(layoutParams.weight * screenSize.x / 375f);
      int titleWidth = textRootWidth;
      int totalWidth = holder.title.getMeasuredWidth() + holder.rightText.getMeasuredWidth() + (hasRightText ? (screenSize.x * 20 / 375) : 0);
      if (totalWidth > textRootWidth) {
        titleWidth = Math.round(textRootWidth * (hasRightText ? 0.7F : 1));
        int rightTextWidth = Math.round(textRootWidth * (hasRightText ? 0.3F : 0));
        holder.title.getLayoutParams().width = titleWidth;
        holder.rightText.getLayoutParams().width = rightTextWidth;
        holder.title.requestLayout();
        holder.rightText.requestLayout();
      } else {
        holder.title.getLayoutParams().width = holder.defaultTitleWidth;
        holder.rightText.getLayoutParams().width = holder.defaultRightTextWidth;
        holder.title.requestLayout();
        holder.rightText.requestLayout();
      }

      // The title is measured again at its final width so the measured height accounts for line
      // wrapping.
      holder.title.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY), 0);

      // The row height is the title height plus padding, but never less than 7% of the screen
      // height. Example: on a 1334-pixel screen with a 50-pixel title, the row is max(50 + 40, 93)
      // = 93.
      int minHeight = screenSize.y * 7 / 100;
      holder.container.getLayoutParams().height = Math.max(holder.title.getMeasuredHeight() + screenSize.y * (type == CellType.Header.ordinal() ? 40 : 20) / 667, minHeight);
      holder.container.requestLayout();
    }

    @Override
    public int getItemViewType(int position) {
      return options.get(position).getCellType().ordinal();
    }

    @Override public int getItemCount() {
      return options.size();
    }
  }

  /**
   * Finds the tapped option through the position stored in the row's tag and passes its type to
   * onOptionClicked.
   */
  private class OptionListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      final int position = (int) v.getTag();

      onOptionClicked(options.get(position).getType());
    }
  }

  private class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The toggle is ignored unless the option has a key and the new state differs from the stored
     * value, so repeated or programmatic events change nothing.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
      final int position = (int) buttonView.getTag();

      String key = options.get(position).getKey();
      if (!key.equals("") && sfDataManager.getBooleanWithKey(key) != isChecked) {
        sfDataManager.put(key, isChecked);

        // busy is set before the row is rebound so that bind animates the switch. runOnUiThread
        // runs the rebind at once when already on the main thread.
        busy.set(true);

        runOnUiThread(new Runnable() {
          @Override public void run() {
            adapter.notifyItemChanged(position);
          }
        });

        SettingType type = options.get(position).getType();
        // The time-format switch clears busy straight away and applies the format through the
        // static setter on YFTTView.
        if (type == SettingType.TimeFormat) {
          busy.set(false);

          YFTTView.setIsMilitaryFormat(isChecked);
        } else if (type == SettingType.KeepAppRun) {
          if (isChecked) {
            showKeepAppRunTips();
          }
        } else if (type == SettingType.HolidayTheme) {
          CityResources.reload();
        } else if (type == SettingType.Shaking) {
          // Turning shaking on restores the previous difficulty, and turning it off stores the
          // disable value.
          if (isChecked) {
            sfDataManager.setShakeDifficulty(sfDataManager.getPrevShakeDiff());
          } else {
            sfDataManager.setShakeDifficulty(ShakingDifficulty.disable);
          }
        } else if (type == SettingType.CrashReport) {
          if (isChecked) {
            // The crash-report dialog's callback rebinds the row so the switch shows the stored
            // value once the dialog closes.
            CrashReportDialog dialog = new CrashReportDialog(new Consumer<Boolean>() {
              @Override public void accept(Boolean aBoolean) {
                adapter.notifyItemChanged(position);
              }
            });
            dialog.show(getSupportFragmentManager(), "crash_report_dialog");
          } else {
            new YFAlertDialog(
                SettingsActivity.this, -1, R.string.collect_crash_info_disable_alert_text)
                .show(SettingsActivity.this);
          }
        }

        // The sound plays only for toggles that changed a stored value.
        SoundPlayer.play(SoundPlayer.Sound.tooltip);
      }
    }
  }

  private class WhyListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      final int position = (int) v.getTag();

      onWhyClicked(options.get(position).getType());
    }
  }

  /**
   * Creates the CSV file and starts a share chooser with the file's content URI on a new thread.
   * It then dismisses the progress dialog that the ExportCsv branch showed.
   */
  private void exportCsv() {
    Thread exportThread = new Thread(new Runnable() {
      @Override public void run() {
        File file = Building.createCsvFile();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/csv");
        Uri attachment = ShareManager.getUriForFile(SettingsActivity.this, file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_title)));
        progressDialog.dismiss();
      }
    });

    exportThread.start();
  }

  private void openProfile() {
    FIRAnalytics.logEvent(CustomNavigation.profile);
    startActivity(new Intent(this, ProfileActivity.class));
  }

  private void showForgotPassword() {
    new ForgotPasswordEmailDialog(this)
        .show(getSupportFragmentManager(),
            "forgot_password_email_dialog");
  }

  /**
   * The picker's callback refreshes the rows so the reminder row shows the new minutes or the off
   * label.
   */
  private void showBedtimeReminder() {
    new BedtimeReminderPickerDialog(
        this, new Consumer<Unit>() {
      @Override public void accept(Unit unit) {
        refreshSettings();
      }
    }).show();
  }

  private void openTutorial() {
    startActivity(new Intent(this, TutorialActivity.class));
  }

  /**
   * The current holiday flag is passed to NewRoundActivity as the holiday_flag extra.
   */
  private void openNewRound() {
    Intent intent = new Intent(this, NewRoundActivity.class);
    intent.putExtra("holiday_flag", suDataManager.getHolidayFlag());

    startActivity(intent);
  }

  /**
   * Sync-state values can arrive on any thread, so each one is posted to the UI thread. While a
   * sync is busy the icon spins and the text reads the sync label followed by three dots. When it
   * is idle the spin stops and the last update time is shown, if there is one.
   */
  private Consumer<Boolean> createSyncBusyConsumer() {
    return new Consumer<Boolean>() {
      @Override public void accept(final Boolean busy) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            if (busy) {
              if (syncIconView != null) {
                syncIconView.clearAnimation();
                syncIconView.startAnimation(syncAnimation);
              }
              if (syncTextView != null) {
                syncTextView.setText(String.format(Locale.getDefault(), "%s...", getString(R.string.settings_sync)));
              }
            } else {
              if (syncIconView != null) {
                syncIconView.clearAnimation();
              }

              if (syncTextView != null && suDataManager.getLastUpdatedAt().getTime() > 0) {
                syncTextView.setText(YFTime.formatUpdatedTime(SettingsActivity.this, suDataManager.getLastUpdatedAt().getTime()));
              }
            }
          }
        });
      }
    };
  }

  /**
   * Inserts 40 successful Building rows, one for each earlier day, into the building table, with
   * the database opened before the loop and closed after it.
   */
  private void generateTestData() {
    Calendar now = Calendar.getInstance();
    now.set(Calendar.HOUR_OF_DAY, 23);

    SQLiteDatabase db = SleepDatabase.open();
    for (int i = 1; i <= 40; i++) {
      Calendar sleepGoalTime = Calendar.getInstance();
      sleepGoalTime.setTimeInMillis(now.getTimeInMillis());
      // Example: for i = 1, the sleep goal is yesterday at 23 o'clock with the current minute, and
      // bed time is one minute earlier. The wake goal is seven hours later, at 06:mm today, and
      // wake time is again one minute earlier.
      sleepGoalTime.add(Calendar.DATE, -i);
      Calendar bedtime = Calendar.getInstance();
      bedtime.setTimeInMillis(sleepGoalTime.getTimeInMillis());
      bedtime.add(Calendar.MINUTE, -1);

      Calendar wakeGoalTime = Calendar.getInstance();
      wakeGoalTime.setTimeInMillis(sleepGoalTime.getTimeInMillis());
      wakeGoalTime.add(Calendar.HOUR_OF_DAY, 7);
      Calendar waketime = Calendar.getInstance();
      waketime.setTimeInMillis(wakeGoalTime.getTimeInMillis());
      waketime.add(Calendar.MINUTE, -1);

      ContentValues buildingValues = new ContentValues();
      buildingValues.put("building_id", -1);
      buildingValues.put("building_type_id", 75);
      buildingValues.put("sleep_goal_hour", sleepGoalTime.get(Calendar.HOUR_OF_DAY));
      buildingValues.put("sleep_goal_minute", sleepGoalTime.get(Calendar.MINUTE));
      buildingValues.put("wake_goal_hour", wakeGoalTime.get(Calendar.HOUR_OF_DAY));
      buildingValues.put("wake_goal_minute", wakeGoalTime.get(Calendar.MINUTE));
      buildingValues.put("sleep_time", bedtime.getTimeInMillis());
      buildingValues.put("wake_time", waketime.getTimeInMillis());
      buildingValues.put("timezone", 480);
      buildingValues.put("is_success", true);
      buildingValues.put("revenue_ratio", 1.0);
      buildingValues.put("is_dirty", true);
      buildingValues.put("is_ongoing", false);
      db.insert(SleepDatabaseHelper.getBuildingTableName(), null, buildingValues);
    }
    SleepDatabase.close();

    new YFAlertDialog(this, "generate ok", null).show(this);
  }

  /**
   * Returns the consumer that ThemeManager calls with each new theme after register in onCreate.
   */
  @Override public Consumer<Theme> getThemeConsumer() {
    return themeConsumer;
  }
}
