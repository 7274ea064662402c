/*
 * Runs the alarm settings screen. It loads the stored alarm, reminder and sound settings into
 * switches, time pickers, a volume bar and a sound list, and writes each toggle to SFDataManager
 * as it changes. The alarm time is kept in the three pickers while the view is shown. Each picker
 * change runs adjustToDefaultTimes, which pulls the time back inside the user's default sleep and
 * wake window. When the view detaches, saveAlarm turns the picker positions into AM/PM, hour and
 * minute for SUDataManager. One MediaPlayer on the alarm stream plays sound previews; it is
 * created in the constructor or on attach and released on detach.
 */
package fensalix.sleep.activities.setting;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.Permission;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.NumberPickerView;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.permission.PermissionHelper;
import fensalix.sleep.tools.permission.PermissionType;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class AlarmClockView extends YFView implements ThemeAware {

    private static final String logTag = AlarmClockView.class.getSimpleName();
    /**
     * Maps each Calendar.AM_PM value to its short name in the default locale, built in the static
     * block below; the 12-hour mode uses it as the AM/PM picker's labels.
     */
    private static final SparseArray<String> dayNames;
    /**
     * Picker index i shows the label i + 1, so indexes 0..11 read "1".."12"; every hour conversion
     * in this class shifts by one to match.
     */
    private static final SparseArray<String> hourNames12;
    private static final SparseArray<String> hourNames24;
    private static final SparseArray<String> minuteNames;

    static {
        dayNames = new SparseArray<>();
        hourNames12 = new SparseArray<>();
        hourNames24 = new SparseArray<>();
        minuteNames = new SparseArray<>();
        // getDisplayNames returns name-to-value pairs, so each pair is stored inverted, keyed by
        // the AM_PM value, which lets index 0 and 1 be read back in order.
        for (Map.Entry<String, Integer> d: Calendar.getInstance().getDisplayNames(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault()).entrySet()) {
            dayNames.append(d.getValue(), d.getKey());
        }
        for (int h = 0; h < 12; h++) {
            hourNames12.append(h, String.valueOf(h + 1));
        }
        for (int h = 0; h < 24; h++) {
            hourNames24.append(h, String.valueOf(h));
        }
        for (int m = 0; m < 60; m++) {
            minuteNames.append(m, String.valueOf(m));
        }
    }

    private TextView titleView;
    private ImageView backButton;
    private TextView rangeText;
    private View maskView;
    private ScrollView scrollView;
    private FrameLayout detailLayout;
    /**
     * Holds the saved alarm only while the pickers are set up; after that the picker positions are
     * the working value.
     */
    private Calendar alarmTime;
    private NumberPickerView apmPicker;
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;
    private ImageView userMusicImage;
    private ImageView defaultMusicCheck;
    private ImageView userMusicCheck;
    /**
     * Nulled in onDetachedFromWindow after release, so the other handlers check it for null before
     * use.
     */
    private MediaPlayer mediaPlayer;

    private SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();

    /**
     * Collects the Rx subscriptions made in onAttachedToWindow so onDetachedFromWindow can
     * unsubscribe each one.
     */
    private Set<Subscription> subscriptions = new HashSet<>();

    public AlarmClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Previews go to the alarm stream, so the volume bar below, which also sets STREAM_ALARM,
        // controls how loud they play.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.alarmclock_txt_title);
        backButton = findViewById(R.id.alarmclock_backbutton);
        TouchFeedbackListener feedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(feedbackListener);

        TextStyler.applyStyle(getContext(), titleView, "avenir_next_lt_regular.otf", 0, 20);

        SwitchButton switchButton = findViewById(R.id.alarmclock_switch);

        maskView = findViewById(R.id.alarmclock_v_mask);
        // A clickable mask takes the touches meant for the detail controls under it while the
        // alarm is off and the mask is shown.
        maskView.setClickable(true);
        scrollView = findViewById(R.id.alarmclock_lo_scroll);
        detailLayout = findViewById(R.id.alarmclock_lo_detail);
        // Off dims the detail area to 30% alpha, shows the mask and disables scrolling; on
        // reverses all three. Either way the flag is saved and any preview stops.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maskView.setVisibility(View.GONE);
                    detailLayout.setAlpha(1.0f);
                    scrollView.setEnabled(true);
                }
                else {
                    maskView.setVisibility(View.VISIBLE);
                    detailLayout.setAlpha(0.3f);
                    scrollView.setEnabled(false);
                }

                sfDataManager.setNeedNotiAlarm(isChecked);

                AnalyticsUtils.logEvent(AnalyticsUtils.AnalyticsEvent.tooltip);

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        };
        switchButton.setOnCheckedChangeListener(listener);

        boolean isChecked = sfDataManager.getNeedNotiAlarm();
        // Sets the switch without firing its listener, so the next line calls the listener by
        // hand. That applies the mask and alpha state for the stored value, and also saves the
        // same flag back and logs one analytics event.
        switchButton.setCheckedImmediatelyNoEvent(isChecked);
        listener.onCheckedChanged(switchButton, isChecked);

        rangeText = findViewById(R.id.alarmclock_txt_range);
        // getRestrictionHours returns a start and end pair, and both ends are formatted into the
        // range hint shown to the user.
        String strStart = DateFormatUtils.formatTime(DateFormatUtils.getRestrictionHours()[0]);
        String strEnd = DateFormatUtils.formatTime(DateFormatUtils.getRestrictionHours()[1]);
        rangeText.setText(getYFContext().getString(R.string.alarm_range_restriction, strStart, strEnd));

        // Starts from the current date and time and replaces only AM_PM, HOUR and MINUTE with the
        // stored alarm, so the hour of day comes from the 12-hour parts.
        alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.AM_PM, suDataManager.getAlarmAmPm());
        alarmTime.set(Calendar.HOUR, suDataManager.getAlarmHour());
        alarmTime.set(Calendar.MINUTE, suDataManager.getAlarmMinute());
        initPickers();

        // The volume bar is only set up when the audio service is available; otherwise it keeps
        // its layout defaults.
        final AudioManager audioManager = (AudioManager)getYFContext().getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            SeekBar seekBar = findViewById(R.id.alarmclock_seekbar_volume);
            // Shows the stream volume as a percentage; for example, a maximum of 7 and a current 3
            // gives 3 * 100 / 7 = 42.
            seekBar.setProgress(volume * 100 / maxVolume);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps the percentage back to a volume step with integer division; for
                    // example, 50 with a maximum of 7 gives 350 / 100 = 3.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress * maxVolume / 100, AudioManager.FLAG_PLAY_SOUND);

                    // Starts a preview of the selected sound while the bar moves, unless one is
                    // already playing, so the user hears the new level.
                    if (null != mediaPlayer && false == mediaPlayer.isPlaying()) {
                        playAlarmSound(sfDataManager.getUseDefaultAlarmSound());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        SwitchButton vibrationSwitchButton = findViewById(R.id.alarmclock_switch_vibration);
        vibrationSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sfDataManager.setNeedVibrateAlarm(isChecked);

                AnalyticsUtils.logEvent(AnalyticsUtils.AnalyticsEvent.tooltip);

                mediaPlayer.stop();
            }
        });

        // The vibration switch is set without firing its listener, so opening the screen does not
        // re-save the flag or log an event.
        vibrationSwitchButton.setCheckedImmediatelyNoEvent(sfDataManager.getNeedVibrateAlarm());

        userMusicImage = findViewById(R.id.alarmclock_img_usermusic);
        defaultMusicCheck = findViewById(R.id.alarmclock_img_defaultmusiccheck);
        userMusicCheck = findViewById(R.id.alarmclock_img_usermusiccheck);
        final View defaultMusicLayout = findViewById(R.id.alarmclock_lo_defaultmusic);
        final View userMusicLayout = findViewById(R.id.alarmclock_lo_usermusic);

        final TextView musicTitleView = findViewById(R.id.alarmclock_txt_usermusic);
        // The user's sound row only appears once a sound URI has been stored; until then only the
        // default sound can be chosen.
        if (null != suDataManager.getAlarmSoundUri()) {
            userMusicLayout.setVisibility(VISIBLE);
            musicTitleView.setText(suDataManager.getAlarmSoundTitle());
        } else {
            userMusicLayout.setVisibility(GONE);
        }

        // Exactly one of the two check marks is shown, following the stored preference.
        if (sfDataManager.getUseDefaultAlarmSound()) {
            defaultMusicCheck.setVisibility(VISIBLE);
            userMusicCheck.setVisibility(GONE);
        } else {
            defaultMusicCheck.setVisibility(GONE);
            userMusicCheck.setVisibility(VISIBLE);
        }

        // Choosing the default row moves the check mark, saves the choice and plays the bundled
        // sound as a preview.
        defaultMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultMusicCheck.setVisibility(VISIBLE);
                userMusicCheck.setVisibility(GONE);

                sfDataManager.setUseDefaultAlarmSound(true);

                playAlarmSound(true);
            }
        });

        // Choosing the user's row moves the check mark, saves the choice and plays the stored URI
        // as a preview.
        userMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultMusicCheck.setVisibility(GONE);
                userMusicCheck.setVisibility(VISIBLE);

                sfDataManager.setUseDefaultAlarmSound(false);

                playAlarmSound(false);
            }
        });

        View selectMusicLayout = findViewById(R.id.alarmclock_lo_selectmusic);
        selectMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The music picker only opens from the permission callback, and the callback runs
                // with the Permission result it is given. Picking a title shows the user row with
                // that title and selects it; this code does not write the URI itself.
                PermissionHelper.requestPermission((YFActivity) AlarmClockView.this.getYFContext(), new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        MusicPickerDialog dialog = new MusicPickerDialog(getYFContext(), new Action1<String>() {
                            @Override
                            public void call(String s) {
                                userMusicLayout.setVisibility(VISIBLE);
                                musicTitleView.setText(s);

                                defaultMusicCheck.setVisibility(GONE);
                                userMusicCheck.setVisibility(VISIBLE);

                                sfDataManager.setUseDefaultAlarmSound(false);
                            }
                        });

                        dialog.show();
                    }
                }, PermissionType.alarmSound);

                // Runs right after the permission request is made, so a preview stops as soon as
                // the picker row is tapped.
                if (null != mediaPlayer) {
                    mediaPlayer.stop();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recreates the player released by an earlier detach, so a view that is attached again can
        // still play previews.
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        }

        // Back-button clicks go through RxView; the subscription is kept so detach can end it.
        subscriptions.add(RxView.clicks(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ((YFActivity)getYFContext()).onBackPressed();
            }
        }));

        ThemeManager.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unsubscribing first stops any late back-button event from reaching the activity after
        // the view has gone.
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }

        ThemeManager.unregister(this);
        // Releases the player's native resources and nulls the field, which the null checks in the
        // other handlers rely on.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The alarm is saved here, once, as the view detaches; the pickers keep their values until
        // this point.
        saveAlarm();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Stops a preview whenever the window is hidden, so sound does not keep playing behind
        // other screens.
        if (visibility != VISIBLE && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * ThemeManager calls this with the new colors after register in onAttachedToWindow; it
     * recolors the title and the user-music icon.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            titleView.setTextColor(themeColors.getTextColor());
            userMusicImage.setColorFilter(themeColors.getIconColor());
        }
    };
    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    /**
     * Fills the three pickers from alarmTime in either 24-hour or 12-hour layout, then wires their
     * change listeners.
     */
    private void initPickers() {
        apmPicker = findViewById(R.id.alarmclock_apmpickerview);
        hourPicker = findViewById(R.id.alarmclock_hourpickerview);
        minutePicker = findViewById(R.id.alarmclock_minutepickerview);

        // initiate the pickers
        if (sfDataManager.getIsMilitaryFormat()) {
            //24

            // set the initial text of hours using String[]
            apmPicker.setVisibility(View.GONE);

            // In 24-hour mode the AM/PM picker is hidden and the hour picker shows 0..23, with the
            // index equal to HOUR_OF_DAY.
            String[] displayedHours = new String[hourNames24.size()];
            for (int i = 0; i < displayedHours.length; i++) {
                displayedHours[i] = hourNames24.get(i);
            }

            int hourIn24 = alarmTime.get(Calendar.HOUR_OF_DAY);
            hourPicker.setFriction(0.045f);
            hourPicker.setDisplayedValues(displayedHours);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(displayedHours.length - 1);
            hourPicker.setValue(hourIn24);
        } else {
            // 12
            // set the initial text of apm using String[]
            NumberPickerView apmPicker = findViewById(R.id.alarmclock_apmpickerview);

            String[] displayedApms = new String[dayNames.size()];
            for (int i = 0; i < displayedApms.length; i++) {
                displayedApms[i] = dayNames.get(i);
            }
            apmPicker.setDisplayedValues(displayedApms);
            apmPicker.setMinValue(0);
            apmPicker.setMaxValue(displayedApms.length - 1);
            // AM_PM is 0 or 1, which matches the index order of dayNames.
            apmPicker.setValue(alarmTime.get(Calendar.AM_PM));

            String[] displayedHours = new String[hourNames12.size()];
            for (int i = 0; i < displayedHours.length; i++) {
                displayedHours[i] = hourNames12.get(i);
            }
            int hourIn12 = alarmTime.get(Calendar.HOUR);
            // Calendar.HOUR gives 0 for twelve o'clock, so 0 becomes 12 and the decrement maps 12
            // to index 11, whose label is "12"; for example, HOUR 3 becomes index 2, labelled "3".
            hourIn12 = hourIn12 <= 0 ? 12 : hourIn12;
            hourIn12--;
            hourPicker.setFriction(0.045f);
            hourPicker.setDisplayedValues(displayedHours);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(displayedHours.length - 1);
            hourPicker.setValue(hourIn12);
        }

        // set the initial text of minutes using String[]
        String[] displayedMinutes = new String[minuteNames.size()];
        for (int i = 0; i < displayedMinutes.length; i++) {
            displayedMinutes[i] = minuteNames.get(i);
        }
        minutePicker.setFriction(0.045f);
        minutePicker.setDisplayedValues(displayedMinutes);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(displayedMinutes.length - 1);
        minutePicker.setValue(alarmTime.get(Calendar.MINUTE));

        // Every settled change on any picker runs adjustToDefaultTimes, which may move all three
        // pickers back inside the sleep window.
        apmPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                adjustToDefaultTimes();
            }
        });

        // This fires during scrolling, not only when it ends. Index 10 is "11" and index 11 is
        // "12", so crossing between them in 12-hour mode flips AM/PM; for example, 11 AM becomes
        // 12 PM. The modulo wraps PM back to AM.
        hourPicker.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                if (!sfDataManager.getIsMilitaryFormat()) {
                    if (oldVal == 10 && newVal == 11 || oldVal == 11 && newVal == 10) {
                        apmPicker.setValueWithAnimation((apmPicker.getValue() + 1) % dayNames.size(), false);
                    }
                }
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                adjustToDefaultTimes();
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                adjustToDefaultTimes();
            }
        });

        // The alignments differ per picker: AM/PM and minutes right, hours left.
        apmPicker.setTextAlign(Paint.Align.RIGHT);
        hourPicker.setTextAlign(Paint.Align.LEFT);
        minutePicker.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Reads the pickers as minutes since midnight and compares that value with the default sleep
     * and wake times. A value outside the allowed span is replaced with the nearer boundary's
     * time, then any preview is stopped.
     */
    private void adjustToDefaultTimes() {
        Calendar sleepTime = suDataManager.getDefaultSleepTime(),
                wakeTime = suDataManager.getDefaultWakeTime();

        // Both bounds are minutes since midnight; for example, 23:00 gives 1380 and 07:00 gives
        // 420.
        int minutesOfSleepTime = sleepTime.get(Calendar.HOUR_OF_DAY) * 60 + sleepTime.get(Calendar.MINUTE);
        int minutesOfWakeTime = wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get(Calendar.MINUTE);

        int apmPickerValue = apmPicker.getValue(),
                hourPickerValue = hourPicker.getValue(),
                minutePickerValue = minutePicker.getValue();

        int minutesOfAlarmTime;
        if (sfDataManager.getIsMilitaryFormat()) {
            minutesOfAlarmTime = hourPickerValue * 60 + minutePickerValue;
        } else {
            // Index 11 ("12") becomes hour 0 through the modulo; for example, PM, "12", 30 minutes
            // gives 720 + 0 + 30 = 750, which is 12:30.
            minutesOfAlarmTime = apmPickerValue * 720 + 60 * ((hourPickerValue + 1) % 12) + minutePickerValue;
        }

        // When sleep comes before wake on the same day, for example 01:00 to 09:00, the alarm must
        // lie between them, so values below are raised to sleep time and values above are lowered
        // to wake time.
        if (minutesOfSleepTime < minutesOfWakeTime) {
            if (minutesOfAlarmTime < minutesOfSleepTime) {
                // The AM/PM picker is set here in 24-hour mode as well, where it is hidden.
                apmPicker.setValueSilently(sleepTime.get(Calendar.AM_PM));
                if (sfDataManager.getIsMilitaryFormat()) {
                    hourPicker.setValueSilently(sleepTime.get(Calendar.HOUR_OF_DAY));
                } else {
                    // The same 0-to-12 and minus-one conversion as in initPickers turns
                    // Calendar.HOUR into a picker index.
                    int hour = sleepTime.get(Calendar.HOUR);
                    hour = hour <= 0 ? 12 : hour;
                    hour--;
                    hourPicker.setValueSilently(hour);
                }

                minutePicker.setValueSilently(sleepTime.get(Calendar.MINUTE));
            }

            else if (minutesOfAlarmTime > minutesOfWakeTime) {
                // The alarm is later than wake time, so all three pickers are set to wake time.
                apmPicker.setValueSilently(wakeTime.get(Calendar.AM_PM));
                if (sfDataManager.getIsMilitaryFormat()) {
                    hourPicker.setValueSilently(wakeTime.get(Calendar.HOUR_OF_DAY));
                } else {
                    int hour = wakeTime.get(Calendar.HOUR);
                    hour = hour <= 0 ? 12 : hour;
                    hour--;
                    hourPicker.setValueSilently(hour);
                }

                minutePicker.setValueSilently(wakeTime.get(Calendar.MINUTE));
            }
        } else {

            // The window crosses midnight here; for example, sleep 23:00 (1380) and wake 07:00
            // (420). Only alarms strictly between 420 and 1380, such as 12:00 (720), fall in the
            // daytime gap, and they are moved to wake time.
            if (minutesOfAlarmTime < minutesOfSleepTime && minutesOfAlarmTime > minutesOfWakeTime) {
                apmPicker.setValueSilently(wakeTime.get(Calendar.AM_PM));
                if (sfDataManager.getIsMilitaryFormat()) {
                    hourPicker.setValueSilently(wakeTime.get(Calendar.HOUR_OF_DAY));
                } else {
                    int hour = wakeTime.get(Calendar.HOUR);
                    hour = hour <= 0 ? 12 : hour;
                    hour--;
                    hourPicker.setValueSilently(hour);
                }

                minutePicker.setValueSilently(wakeTime.get(Calendar.MINUTE));
            }
        }

        // Any preview started by the volume bar or a sound row stops after each picker change.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
    }

    /**
     * Plays either the bundled raw sound or the stored user URI on the shared player. reset is
     * called first because the player only accepts a new data source from its idle state.
     */
    private void playAlarmSound(boolean useDefault) {

        if (useDefault) {
            mediaPlayer.reset();
            AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(R.raw.sound);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e(logTag, "Failed to play default alarm sound.", e);
            } finally {
                // The asset descriptor is closed whether or not setup succeeded; MediaPlayer does
                // not need it open once setDataSource has returned.
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(logTag, "Failed to close default alarm sound.", e);
                }
            }
            mediaPlayer.start();
        } else {
            mediaPlayer.reset();
            try {
                // Uses the URI stored by the music picker flow; this branch is only reached from
                // the user row or from the volume bar when the default sound is not selected.
                mediaPlayer.setDataSource(getContext(), suDataManager.getAlarmSoundUri());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e(logTag, "Failed to play user's alarm sound.", e);
            }
            mediaPlayer.start();
        }
    }

    /**
     * Turns the current picker positions into a Calendar and stores its AM_PM, HOUR and MINUTE,
     * which are the same three fields read back in onFinishInflate.
     */
    private void saveAlarm() {
        Calendar calendar = Calendar.getInstance();
        int apmPickerValue = apmPicker.getValue(),
                hourPickerValue = hourPicker.getValue(),
                minutePickerValue = minutePicker.getValue();

        // In 24-hour mode, setting HOUR_OF_DAY alone also fixes AM_PM and HOUR; for example, 15
        // gives PM and HOUR 3.
        if (sfDataManager.getIsMilitaryFormat()) {
            calendar.set(Calendar.HOUR_OF_DAY, hourPickerValue);
        } else {
            // Index 11 ("12") becomes 0, which Calendar.HOUR uses for twelve o'clock; for example,
            // index 2 ("3") gives 3.
            int hour = (hourPickerValue + 1) % 12;
            calendar.set(Calendar.AM_PM, apmPickerValue);
            calendar.set(Calendar.HOUR, hour);
        }
        calendar.set(Calendar.MINUTE, minutePickerValue);

        // The values are read back through Calendar so both picker modes store the same 12-hour
        // form.
        suDataManager.setAlarm(calendar.get(Calendar.AM_PM), calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
    }
}
