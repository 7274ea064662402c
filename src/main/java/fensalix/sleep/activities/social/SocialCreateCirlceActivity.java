/*
 * Lets the user name a new sleep circle, pick its bedtime and wake time goal, and create it on the
 * server. Click streams set up in initViews validate the input and then fill the shared
 * CurrentCircle singleton. checkBreakStreakAndCreate asks the server whether creating would break
 * a streak, and can ask the user to confirm before createCircle runs. A successful creation stores
 * a JSON snapshot of the circle, saves the new default times and alarm, and opens
 * SocialCircleActivity. Going back resets CurrentCircle and returns to SocialInvitationActivity,
 * and themeConsumer recolors the views whenever ThemeManager pushes a theme.
 */
package fensalix.sleep.activities.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.setting.PickTimeDialog;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.models.circle.BreakStreakResultModel;
import fensalix.sleep.models.circle.Circle;
import fensalix.sleep.models.circle.CircleWrapper;
import fensalix.sleep.models.circle.CurrentCircle;
import fensalix.sleep.network.CircleNao;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.ktextension.KtExtension;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.utils.stuserdefaults.UserDefault;

public class SocialCreateCirlceActivity extends YFActivity implements Themed {

    /**
     * Supplies the default bed and wake times on start and receives the new defaults and alarm
     * after a successful creation.
     */
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    /**
     * Shared singleton that the create button fills before any request, because every
     * CircleWrapper sent to the server is built from it; onBackPressed resets it.
     */
    private CurrentCircle currentCircle = CurrentCircle.getInstance();
    /**
     * Collects the click subscriptions made in initViews so that onDestroy can dispose each of
     * them.
     */
    private Set<Disposable> disposables = new HashSet<>();

    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private TextView circleNameHint;
    private EditText circleNameInput;
    private TextView goalHint;
    private TextView bedtimeTitle;
    private TextView waketimeTitle;
    private YFTTView bedtimeText;
    private YFTTView waketimeText;
    private View createButton;
    private TextView createdText;
    private View divider1, divider2, divider3;

    /**
     * Start from the stored defaults in initViews and are replaced as a whole by the picker
     * callbacks.
     */
    private Calendar bedTime;
    private Calendar wakeTime;
    /**
     * At most one picker is meant to be open: each time-row click dismisses a showing one before
     * replacing this reference, and onDestroy dismisses whatever is left.
     */
    private Dialog timePickerDialog;
    /**
     * Minutes past midnight of the default times, computed at the end of onCreate.
     */
    private int bedTimeMinutes, wakeTimeMinutes;

    private ACProgressFlower progressDialog;

    /**
     * Runs the default consumer first and then recolors every view found in initViews, so it must
     * not be called before initViews has assigned them.
     */
    private Consumer<Theme> themeConsumer = theme -> {
        defaultThemeConsumer.accept(theme);
        ThemeManager tm = ThemeManager.INSTANCE;
        tm.applyBackground(rootView, theme, tm.getBackgroundType(this));

        titleText.setTextColor(theme.getPrimaryTextColor());

        backButton.setColorFilter(theme.getIconColor());
        circleNameHint.setTextColor(theme.getSecondaryTextColor());
        circleNameInput.setTextColor(theme.getPrimaryTextColor());
        goalHint.setTextColor(theme.getSecondaryTextColor());
        bedtimeTitle.setTextColor(theme.getPrimaryTextColor());
        bedtimeText.setTextColor(theme.getPrimaryTextColor());
        waketimeTitle.setTextColor(theme.getPrimaryTextColor());
        waketimeText.setTextColor(theme.getPrimaryTextColor());
        divider1.setBackgroundColor(theme.getDividerColor());
        divider2.setBackgroundColor(theme.getDividerColor());
        divider3.setBackgroundColor(theme.getDividerColor());

        // Outlined create button: fill color 0 (fully transparent), corners of 8dp and a 1dp
        // border in the theme's border color, converted to pixels for this screen.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0);
        gd.setCornerRadius(YFMath.dpToPx(8, this));
        gd.setStroke((int) YFMath.dpToPx(1, this), theme.getBorderColor());
        createButton.setBackground(gd);
        createdText.setTextColor(theme.getPrimaryTextColor());
    };

    /**
     * Must run after setContentView, since every lookup below searches the inflated layout.
     */
    private void initViews()
    {
        rootView = findViewById(R.id.socialnewgoal_root);
        KtExtension.INSTANCE.fitStatusBar(rootView, findViewById(R.id.status_bar));
        titleText = (TextView) findViewById(R.id.socialnewgoal_title);
        backButton = (ImageView) findViewById(R.id.socialnewgoal_backbutton);
        circleNameHint = (TextView) findViewById(R.id.socialnewgoal_circlenamehint);
        circleNameInput = (EditText) findViewById(R.id.socialnewgoal_circlenametext);
        goalHint = (TextView) findViewById(R.id.socialnewgoal_circlegoalhint);
        View bedTimeRoot = findViewById(R.id.socialnewgoal_bedtimeroot);
        View wakeTimeRoot = findViewById(R.id.socialnewgoal_waketimeroot);
        bedtimeTitle = (TextView) findViewById(R.id.socialnewgoal_bedtimetitle);
        waketimeTitle = (TextView) findViewById(R.id.socialnewgoal_waketimetitle);
        bedtimeText = (YFTTView) findViewById(R.id.socialnewgoal_bedtimetext);
        waketimeText = (YFTTView) findViewById(R.id.socialnewgoal_waketimetext);
        createButton = findViewById(R.id.socialnewgoal_createbutton);
        createdText = (TextView) findViewById(R.id.socialnewgoal_createdtext);
        divider1 = findViewById(R.id.socialnewgoal_divider1);
        divider2 = findViewById(R.id.socialnewgoal_divider2);
        divider3 = findViewById(R.id.socialnewgoal_divider3);

        bedtimeText.setAMPMRatio(0.8f);
        waketimeText.setAMPMRatio(0.8f);

        bedTime = suDataManager.getDefaultSleepTime();
        wakeTime = suDataManager.getDefaultWakeTime();

        // One listener instance is shared by the back and create buttons.
        YFTouchListener touchListener = new YFTouchListener();
        backButton.setOnTouchListener(touchListener);
        createButton.setOnTouchListener(touchListener);

        // throttleFirst passes the first tap and drops further taps within the next 100 ms, so a
        // double tap cannot launch the screen twice.
        disposables.add(RxView.clicks(backButton).throttleFirst(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
            onBackPressed();
        }));

        disposables.add(RxView.clicks(bedTimeRoot).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
            // Closes a picker that is still open so that timePickerDialog always refers to the
            // dialog actually on screen.
            if(timePickerDialog != null && timePickerDialog.isShowing())
            {
                timePickerDialog.dismiss();
            }
            // The callback replaces bedTime with the picked calendar and refreshes both time
            // labels.
            timePickerDialog = new PickTimeDialog(this, R.string.bedtime_label, bedTime, calendar -> {
                bedTime = calendar;
                updateTimeTexts();
            });
            timePickerDialog.show();
        }));

        disposables.add(RxView.clicks(wakeTimeRoot).subscribe(aVoid -> {
            if(timePickerDialog != null && timePickerDialog.isShowing())
            {
                timePickerDialog.dismiss();
            }
            timePickerDialog = new PickTimeDialog(this, R.string.waketime_label, wakeTime, calendar -> {
                wakeTime = calendar;
                updateTimeTexts();
            });
            timePickerDialog.show();
        }));

        // The 100 ms throttle keeps a double tap from starting two creation requests.
        disposables.add(RxView.clicks(createButton).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            // Only a completely empty name is rejected; any other text continues to the duration
            // check.
            if(circleNameInput.getText().toString().equals(""))
            {
                new YFAlertDialog(this, -1, R.string.social_newgoal_circle_name_empty_error).show(this);
            } else {
                // Takes the difference in minutes between the two calendars (millis cast to int,
                // then /1000/60) and wraps it into a 1440-minute day. For example, bed 23:00 and
                // wake 07:00 on the next day give 480 minutes. The bounds are inclusive, so
                // exactly 240 or 600 minutes is accepted.
                int sleepTime = YFMath.mod(((int) (wakeTime.getTimeInMillis() - bedTime.getTimeInMillis())) / 1000 / 60, 1440);
                // The sleep goal must last between 4 and 10 hours
                if(sleepTime < 240 || sleepTime > 600)
                {
                    new YFAlertDialog(this, -1, R.string.preset_3_invalid_note).show(this);
                } else {
                    // Copies the validated values into CurrentCircle and marks it changed before
                    // the server is asked anything.
                    currentCircle.setName(circleNameInput.getText().toString());
                    currentCircle.setBedTime(bedTime);
                    currentCircle.setWakeTime(wakeTime);
                    currentCircle.setChanged(true);

                    checkBreakStreakAndCreate();
                }
            }
        }));

        // Each text bound is scaled from a 375 by 667 reference layout to screenSize using integer
        // arithmetic. For example, a screen 1080 px wide gives the title 1080*255/375 = 734 px of
        // width.
        TextStyle.setStyleInBounds(this, titleText, YFFonts.REGULAR, 18, new Point(screenSize.x * 255 / 375, screenSize.y * 45 / 667));
        TextStyle.setStyleInBounds(this, circleNameHint, YFFonts.REGULAR, 12, new Point(screenSize.x * 345 / 375, screenSize.y * 17 / 667));
        TextStyle.setEditTextStyle(this, circleNameInput, YFFonts.REGULAR, 17);
        TextStyle.setStyleInBounds(this, goalHint, YFFonts.REGULAR, 12, new Point(screenSize.x * 345 / 375, screenSize.y * 17 / 667));
        TextStyle.setStyle(this, bedtimeTitle, YFFonts.REGULAR, 16);
        TextStyle.setStyle(this, waketimeTitle, YFFonts.REGULAR, 16);
        TextStyle.setStyle(this, bedtimeText, YFFonts.REGULAR, 16);
        TextStyle.setStyle(this, waketimeText, YFFonts.REGULAR, 16);
        TextStyle.setStyleInBounds(this, createdText, YFFonts.REGULAR, 18, new Point(screenSize.x * 120 / 375, screenSize.y * 40 / 667));

        // Registered last so that the first theme delivery finds every view already assigned.
        ThemeManager.INSTANCE.register(this);
    }

    /**
     * Keeps the progress dialog showing until a dialog or the next request takes over. If the
     * server says the streak would break, it hides the spinner and asks for confirmation.
     * Confirming shows the spinner again and creates the circle, while cancelling does nothing
     * further. A 403 response shows the session-expired error, any other failure shows the generic
     * error, and a thrown error is reported by RetrofitConfig.
     */
    private void checkBreakStreakAndCreate()
    {
        progressDialog.show();
        CircleNao.checkBreakStreak(new CircleWrapper(currentCircle)).observeOn(AndroidSchedulers.mainThread()).subscribe(new YFAutoDisposeSingleObserver<Response<BreakStreakResultModel>>() {
            @Override
            public void onSuccess(Response<BreakStreakResultModel> response) {
                if(response.isSuccessful())
                {
                    BreakStreakResultModel breakStreakResultModel = response.body();
                    if(breakStreakResultModel != null && breakStreakResultModel.willBreakStreak())
                    {
                        progressDialog.dismiss();
                        new YFAlertDialog(SocialCreateCirlceActivity.this,
                                -1,
                                R.string.social_create_new_circle_warning_dialog_description,
                                (kotlin.Unit unit) -> {
                                    progressDialog.show();
                                    createCircle();
                                }, (kotlin.Unit unit) -> {

                        }).show(SocialCreateCirlceActivity.this);
                    } else {
                        // A null body or a false willBreakStreak creates the circle right away,
                        // leaving the spinner up for createCircle.
                        createCircle();
                    }
                } else if(response.code() == 403) {
                    progressDialog.dismiss();
                    showErrorDialog(R.string.circle_join_error_title, R.drawable.error_please_login, R.string.fail_message_session_expired);
                } else {
                    progressDialog.dismiss();
                    showErrorDialog(R.string.circle_join_error_title, R.drawable.error_unknown, R.string.fail_message_unknown);
                }
            }

            @Override
            public void onError(Throwable e) {
                RetrofitConfig.showErrorDialog(SocialCreateCirlceActivity.this, e, R.string.circle_join_error_title);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sends CurrentCircle to the server and dismisses the spinner as soon as any response or error
     * arrives. Only a non-null body updates CurrentCircle, the stored snapshot, the default times
     * and the alarm. Every successful response, even one with an empty body, moves on to the
     * circle screen and closes this one.
     */
    private void createCircle()
    {
        progressDialog.show();
        CircleNao.createCircle(new CircleWrapper(currentCircle)).observeOn(AndroidSchedulers.mainThread()).subscribe(new YFAutoDisposeSingleObserver<Response<Circle>>() {
            @Override
            public void onSuccess(Response<Circle> response) {
                Log.e("===", "create circle, code : " + response.code());
                progressDialog.dismiss();
                if(response.isSuccessful())
                {
                    Circle circle = response.body();
                    if(circle != null)
                    {
                        currentCircle.setCircle(circle);
                        currentCircle.setChanged(true);

                        Gson gson = RetrofitConfig.createGson();
                        // Serialized with the Gson configured by RetrofitConfig and saved under
                        // the current_circle_snapshot key.
                        UserDefault.Companion.putString(SocialCreateCirlceActivity.this, UDKeys.current_circle_snapshot.name(), gson.toJson(circle));

                        suDataManager.setDefaultBedTime(currentCircle.getBedTime());
                        suDataManager.setDefaultWakeTime(currentCircle.getWakeTime());
                        // The variable named hour holds the AM_PM field (0 for AM, 1 for PM), and
                        // sHour holds the 12-hour HOUR field from 0 to 11. For example, a 07:15
                        // wake time passes (0, 7, 15) and 12:30 PM passes (1, 0, 30).
                        int hour = currentCircle.getWakeTime().get(Calendar.AM_PM), sHour = currentCircle.getWakeTime().get(Calendar.HOUR), sMin = currentCircle.getWakeTime().get(Calendar.MINUTE);
                        suDataManager.setAlarm(hour, sHour, sMin);
                    }

                    Intent intent = new Intent(SocialCreateCirlceActivity.this, SocialCircleActivity.class);
                    // The circle screen receives the is_first_invite flag set to true.
                    intent.putExtra("is_first_invite", true);
                    startActivity(intent);

                    finish();
                } else if(response.code() == 403) {
                    showErrorDialog(R.string.circle_creation_error_title, R.drawable.error_please_login, R.string.fail_message_session_expired);
                } else {
                    showErrorDialog(R.string.circle_creation_error_title, R.drawable.error_unknown, R.string.fail_message_unknown);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("===", "error : " + e.toString());
                RetrofitConfig.showError(SocialCreateCirlceActivity.this, e);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Pushes the current bedTime and wakeTime into their labels; it is called at start-up and
     * after each pick.
     */
    private void updateTimeTexts()
    {
        bedtimeText.setTimeText(bedTime);
        waketimeText.setTimeText(wakeTime);
    }

    /**
     * The back button also routes here. The user returns to the invitation screen and
     * CurrentCircle is reset, so values filled in by a failed or abandoned attempt do not carry
     * over.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SocialInvitationActivity.class));
        currentCircle.reset();
        finish();
    }

    /**
     * Assigned in onCreate and used only by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager inputMethodManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Built before initViews so that it exists before any click handler can call show on it.
        progressDialog = new ACProgressFlower.Builder(this)
                .setSize(100)
                .setColor(Color.WHITE)
                .build();

        setContentView(R.layout.activity_social_newgoal);
        initViews();
        // Needs initViews to have loaded bedTime and wakeTime and found the time views.
        updateTimeTexts();

        // These locals shadow the fields and read the stored defaults a second time.
        Calendar bedTime = suDataManager.getDefaultSleepTime();
        Calendar wakeTime = suDataManager.getDefaultWakeTime();
        // For example, a default of 23:30 gives 23*60+30 = 1410 minutes.
        bedTimeMinutes = bedTime.get(Calendar.HOUR_OF_DAY) * 60 + bedTime.get(Calendar.MINUTE);
        wakeTimeMinutes = wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get(Calendar.MINUTE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops the click streams from calling back into a destroyed activity; entries
        // that are null or already disposed are skipped.
        for (Disposable disposable : disposables) {
            if(disposable != null && !disposable.isDisposed())
            {
                disposable.dispose();
            }
        }

        ThemeManager.INSTANCE.unregister(this);

        if(timePickerDialog != null && timePickerDialog.isShowing())
        {
            timePickerDialog.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(circleNameInput.isFocused())
        {
            final Rect rect = new Rect();
            circleNameInput.getGlobalVisibleRect(rect);
            if (!rect.contains((int)e.getX(), (int)e.getY())) {
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                circleNameInput.clearFocus();
            }
        }

        return super.onTouchEvent(e);
    }

    @Override
    public Consumer<Theme> getThemeConsumer() {
        return themeConsumer;
    }
}
