/*
 * A settings screen where the user picks how hard a shake must be and tries it live: accelerometer
 * readings fill a progress bar, a timer drains it, and a full bar vibrates the phone. The
 * difficulty lives in an observable value. One subscriber restyles the easy, normal and hard
 * labels, while the sensor listener and the decay timer read the value for their thresholds and
 * rates. Stored settings load in onFinishInflate, listeners and timers start in
 * onAttachedToWindow, and onDetachedFromWindow stops them and writes both difficulties back. A
 * switch turns the check off by setting disable, which the sensor listener, the decay timer and
 * the label clicks all test first.
 */
package fensalix.sleep.activities.setting;

import android.content.Context;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.activities.result.ShakeProgressView;
import fensalix.sleep.tools.BehaviorValue;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class ShakingDifficultyView extends YFView implements ThemeAware {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SFDataManager sfDataManager;

    /**
     * Last reading on each axis. These start at zero, so the first event is compared against a
     * zero vector.
     */
    private float lastX, lastY, lastZ;
    /**
     * Direction of the last change on each axis that reached the threshold. A shake is counted
     * only when at least one of these flips.
     */
    private boolean lastXPositive, lastYPositive, lastZPositive;
    /**
     * Set when a difficulty label is clicked. The bar then drains 200 times faster, and the timer
     * keeps running even on a full bar. It is cleared once the bar reaches zero.
     */
    private boolean fastDecay;

    private TextView titleText;
    private TextView easyText, normalText, hardText;
    private TextView descriptionText;
    private ImageView backButton;

    private SimpleDraweeView shakeImage;
    private ShakeProgressView shakeProgress;
    private Animation shakeAnimation;

    private SwitchButton shakeSwitch;
    /**
     * Difficulty to restore when the switch is turned back on. It is persisted on detach alongside
     * the current difficulty.
     */
    private ShakeDifficulty prevDifficulty;
    private BehaviorValue<ShakeDifficulty> difficulty;

    /**
     * Every Rx subscription made in onAttachedToWindow, kept so that detaching can cancel them
     * all.
     */
    private Set<Subscription> subscriptions;
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // While the check is switched off, readings are ignored and the direction state is
            // left untouched.
            if(difficulty.get() == ShakeDifficulty.disable) {
                return;
            }

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            
            // The threshold is standard gravity scaled by the difficulty factor. Both a single
            // axis jump and the total magnitude must reach it.
            final float vibrateThreshold = 9.80665f * difficulty.get().getFactor();

            final float shakeProgressSpeed = 0.01f;
            boolean isShaking = false;

            boolean newXPositive = lastXPositive;
            boolean newYPositive = lastYPositive;
            boolean newZPositive = lastZPositive;
            // A change smaller than the threshold keeps the old direction, so slow tilts and small
            // jitter never count as a flip.
            if (Math.abs(x - lastX) >= vibrateThreshold) {
                newXPositive = (x - lastX >= 0);
            }

            if (Math.abs(y - lastY) >= vibrateThreshold) {
                newYPositive = (y - lastY >= 0);
            }

            if (Math.abs(z - lastZ) >= vibrateThreshold) {
                newZPositive = (z - lastZ >= 0);
            }

            // Example with a factor of 1 (threshold 9.80665): x goes from 0 to 12 with y=0 and
            // z=9.8. The x jump of 12 sets newXPositive to true. The magnitude is sqrt(144+96.04),
            // about 15.5, which passes the threshold. If lastXPositive was false, this event
            // counts as a shake.
            float a = (float) Math.sqrt(x * x + y * y + z * z);

            if (a >= vibrateThreshold && (newXPositive != lastXPositive || newYPositive != lastYPositive || newZPositive != lastZPositive)) {
                isShaking = true;
            }

            if (isShaking) {
                // Each counted shake adds 0.01 divided by the factor. With a factor of 1 and no
                // decay, 100 shakes fill an empty bar.
                shakeProgress.setShakeRatio(shakeProgress.getNowRatio() + shakeProgressSpeed / difficulty.get().getFactor());
                if(shakeProgress.getNowRatio() >= 1) {
                    onShakeComplete();
                }
            }

            // The new state is stored only after the comparison, so the next event measures its
            // change against this reading.
            lastXPositive = newXPositive;
            lastYPositive = newYPositive;
            lastZPositive = newZPositive;

            lastX = x;
            lastY = y;
            lastZ = z;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Applies the theme text color to the title, the three difficulty labels and the description.
     * ThemeManager calls it while this view is registered.
     */
    private Action1<ThemeColors> colorAction = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            titleText.setTextColor(colors.getColor());
            easyText.setTextColor(colors.getColor());
            normalText.setTextColor(colors.getColor());
            hardText.setTextColor(colors.getColor());
            descriptionText.setTextColor(colors.getColor());
        }
    };

    public ShakingDifficultyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sfDataManager = CoreDataManager.getSfDataManager();

        fastDecay = false;

        prevDifficulty = ShakeDifficulty.normal;
        // Holds normal only until onFinishInflate loads the stored difficulty.
        difficulty = BehaviorValue.create(ShakeDifficulty.normal, false);

        sensorManager = (SensorManager) getYFContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        subscriptions = new HashSet<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText = (TextView) findViewById(R.id.shakingdifficulty_title);
        backButton = (ImageView) findViewById(R.id.shakingdifficulty_backbutton);

        shakeImage = (SimpleDraweeView) findViewById(R.id.shakingdifficulty_image);

        easyText = (TextView) findViewById(R.id.shakingdifficulty_easytext);
        normalText = (TextView) findViewById(R.id.shakingdifficulty_normaltext);
        hardText = (TextView) findViewById(R.id.shakingdifficulty_hardtext);

        shakeProgress = (ShakeProgressView) findViewById(R.id.shakingdifficulty_progress);

        descriptionText = (TextView) findViewById(R.id.shakingdifficulty_description);

        shakeSwitch = (SwitchButton) findViewById(R.id.shakingdifficulty_switch);
        shakeAnimation = AnimationUtils.loadAnimation(getYFContext(), R.anim.shakeview_shake);

        TextStyler.apply(getYFContext(), titleText, null, 0, 20);
        TextStyler.apply(getYFContext(), easyText, null, 0, 22);
        TextStyler.apply(getYFContext(), normalText, null, 0, 22);
        TextStyler.apply(getYFContext(), hardText, null, 0, 22);
        TextStyler.apply(getYFContext(), descriptionText, null, 0, 18);

        prevDifficulty = sfDataManager.getPrevShakeDiff();
        difficulty.set(sfDataManager.getShakingDifficulty());


        // This runs before the switch listener is attached in onAttachedToWindow, so setting the
        // initial state is not written back through setShakeEnabled.
        shakeSwitch.setCheckedImmediately(difficulty.get() != ShakeDifficulty.disable);

        shakeImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.shake_icon));

        // One listener instance is shared by the three labels and the back button.
        TouchFeedbackListener l = new TouchFeedbackListener();
        easyText.setOnTouchListener(l);
        normalText.setOnTouchListener(l);
        hardText.setOnTouchListener(l);
        backButton.setOnTouchListener(l);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restyles the screen for each difficulty: it underlines and fully shows the chosen label,
        // dims the others, and restarts the icon animation.
        subscriptions.add(difficulty.subscribe(new Action1<ShakeDifficulty>() {
            @Override
            public void call(ShakeDifficulty difficulty) {
                switch (difficulty) {
                    case easy: {
                        easyText.setPaintFlags(easyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        normalText.setPaintFlags(normalText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        hardText.setPaintFlags(hardText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        easyText.setAlpha(1f);
                        normalText.setAlpha(0.5f);
                        hardText.setAlpha(0.5f);
                        shakeProgress.setAlpha(1f);
                        descriptionText.setAlpha(1f);
                        // Harder levels use a shorter animation cycle: 175 ms for easy, 125 ms for
                        // normal and 75 ms for hard.
                        shakeAnimation.setDuration(175);
                        shakeImage.setAlpha(1f);
                        shakeImage.clearAnimation();
                        shakeImage.startAnimation(shakeAnimation);
                        break;
                    }
                    case normal: {
                        easyText.setPaintFlags(easyText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        normalText.setPaintFlags(normalText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        hardText.setPaintFlags(hardText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        easyText.setAlpha(0.5f);
                        normalText.setAlpha(1f);
                        hardText.setAlpha(0.5f);
                        shakeProgress.setAlpha(1f);
                        descriptionText.setAlpha(1f);
                        shakeAnimation.setDuration(125);
                        shakeImage.setAlpha(1f);
                        shakeImage.clearAnimation();
                        shakeImage.startAnimation(shakeAnimation);
                        break;
                    }
                    case hard: {
                        easyText.setPaintFlags(easyText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        normalText.setPaintFlags(normalText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        hardText.setPaintFlags(hardText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        easyText.setAlpha(0.5f);
                        normalText.setAlpha(0.5f);
                        hardText.setAlpha(1f);
                        shakeProgress.setAlpha(1f);
                        descriptionText.setAlpha(1f);
                        shakeAnimation.setDuration(75);
                        shakeImage.setAlpha(1f);
                        shakeImage.clearAnimation();
                        shakeImage.startAnimation(shakeAnimation);
                        break;
                    }
                    // When disabled, all labels, the icon, the bar and the description are dimmed
                    // to 0.4, and the icon stops moving.
                    case disable: {
                        easyText.setPaintFlags(easyText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        normalText.setPaintFlags(normalText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        hardText.setPaintFlags(hardText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        easyText.setAlpha(0.4f);
                        normalText.setAlpha(0.4f);
                        hardText.setAlpha(0.4f);
                        shakeImage.clearAnimation();
                        shakeImage.setAlpha(0.4f);
                        shakeProgress.setAlpha(0.4f);
                        descriptionText.setAlpha(0.4f);
                        break;
                    }
                }
        }
        }));

        // Samples at the UI rate. Registration ends when onShakeComplete or onDetachedFromWindow
        // runs.
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

        //Progress reducer
        subscriptions.add(Observable.interval(15, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Ticks every 15 ms on a worker thread and decays on the main thread,
                        // dropping ticks it cannot keep up with. A full bar stays full unless
                        // fastDecay is set, and nothing decays while disabled.
                        return (shakeProgress.getNowRatio() < 1 || fastDecay) && difficulty.get() != ShakeDifficulty.disable;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        decayProgress(aLong);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));

        // Persists the enabled flag. Turning the switch off saves the current difficulty into
        // prevDifficulty before setting disable; turning it on restores that saved difficulty.
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sfDataManager.setShakeEnabled(b);
                if(b) {
                    difficulty.set(prevDifficulty);
                }
                else {
                    prevDifficulty = difficulty.get();
                    difficulty.set(ShakeDifficulty.disable);
                }
            }
        });

        // The back button delegates to the hosting activity's back handling.
        subscriptions.add(RxView.clicks(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ((YFActivity) (getYFContext())).onBackPressed();
            }
        }));

        subscriptions.add(RxView.clicks(easyText)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // Clicks on the current difficulty, or any click while disabled, are
                        // ignored.
                        return difficulty.get() != ShakeDifficulty.easy && difficulty.get() != ShakeDifficulty.disable;
                    }
                })
                .subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Registers the listener again because onShakeComplete removes it. fastDecay
                // quickly empties the bar for a fresh try at the new level.
                fastDecay = true;
                sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                difficulty.set(ShakeDifficulty.easy);
            }
        }));

        subscriptions.add(RxView.clicks(normalText)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return difficulty.get() != ShakeDifficulty.normal && difficulty.get() != ShakeDifficulty.disable;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Same steps as the easy label, but for normal.
                        fastDecay = true;
                        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                        difficulty.set(ShakeDifficulty.normal);
                    }
                }));

        subscriptions.add(RxView.clicks(hardText)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return difficulty.get() != ShakeDifficulty.hard && difficulty.get() != ShakeDifficulty.disable;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Same steps as the easy label, but for hard.
                        fastDecay = true;
                        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                        difficulty.set(ShakeDifficulty.hard);
                    }
                }));

            // Paired with ThemeManager.unregister in onDetachedFromWindow.
            ThemeManager.register(this);
    }

    private void decayProgress(long timeSinceLastTick) {
        // Each tick removes 0.00075 times the factor squared, multiplied by 200 when fastDecay is
        // set. With a factor of 1, that is 0.00075 per 15 ms tick, about 0.05 per second. A fast
        // drain removes 0.15 per tick and takes 7 ticks to take a full bar to zero or below.
        shakeProgress.setShakeRatio(shakeProgress.getNowRatio() - ((fastDecay ? 200 : 1) * 0.00075f * difficulty.get().getFactor() * difficulty.get().getFactor()));

        // Once the bar is empty, normal slow decay resumes.
        if(shakeProgress.getNowRatio() <= 0) {
            fastDecay = false;
        }
    }

    /**
     * Vibrates for 1000 ms and stops listening to the sensor. Shakes are then ignored until a
     * difficulty label is clicked or the view is attached again.
     */
    private void onShakeComplete() {
        ((Vibrator) getYFContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        sensorManager.unregisterListener(shakeListener);
    }

    @Override
    public Action1<ThemeColors> getColorAction() {
        return colorAction;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the difficulty subscriber, the decay timer and the click streams. The switch
        // listener is not part of this set.
        for(Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        sensorManager.unregisterListener(shakeListener);
        shakeImage.clearAnimation();

        // Saves the current and the remembered difficulty, so onFinishInflate restores both next
        // time.
        sfDataManager.setShakeDifficulty(difficulty.get());
        sfDataManager.setPrevShakeDiff(prevDifficulty);
        ThemeManager.unregister(this);
    }
}
