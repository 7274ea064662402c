/*
 * Runs a timed shake challenge while the view is attached to a window. Accelerometer events push a
 * progress ratio up whenever the device moves hard enough to flip direction on some axis, a 15 ms
 * timer pulls the ratio back down, and a one-second timer counts down. All three share
 * progressView's ratio and the finished flag: reaching a ratio of 1 sets finished, which stops the
 * decay and makes the next countdown tick call showResult. showResult stops the timers and the
 * sensor, records the outcome on the building taken from the intent extras, and shows a button
 * that opens the result layout with that building.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.activities.setting.ShakeDifficulty;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.AnalyticsUtils.AnalyticsEvent;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class ShakeView extends YFView implements ThemeAware{
    private ShakeProgressView progressView;
    private TextView countdownText, resultButtonText, titleText;
    private View resultButtonRoot;
    private TextView descriptionText;
    private ImageView shakeImage;

    private ShakeDifficulty difficulty;
    private Building building;
    private SFDataManager sfDataManager = CoreDataManager.getSfDataManager();

    /**
     * Set once the ratio reaches 1; the decay filter and the countdown read it, and nothing in
     * this class clears it.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Holds both timer subscriptions so that showResult and onDetachedFromWindow can cancel them
     * together.
     */
    private Set<Subscription> subscriptions = new HashSet<>();

    /**
     * Previous reading on each axis, compared with the next event; because they start at zero, the
     * first event is measured against zero.
     */
    private float lastX = 0, lastY = 0, lastZ = 0;
    /**
     * Direction of the last large change on each axis; an axis keeps its old direction while its
     * changes stay below the threshold.
     */
    private boolean xPositive = false, yPositive = false, zPositive = false;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[0], y = sensorEvent.values[1], z = sensorEvent.values[2];
            // The threshold is gravity scaled by the difficulty ratio, e.g. a ratio of 0.5 gives
            // about 9.81 × 0.5 ≈ 4.9 m/s².
            float oriThreshold = SensorManager.STANDARD_GRAVITY * difficulty.getRatio();
            float threshold = oriThreshold;
            boolean newXPositive = xPositive, newYPositive = yPositive, newZPositive = zPositive;
            // An axis's direction is updated only when its change since the last event reaches the
            // threshold, so small jitter cannot count as a reversal.
            if ((Math.abs(x - lastX) >= threshold)) {
                if ((x - lastX) >= 0) newXPositive = true;
                else newXPositive = false;
            }
            if ((Math.abs(y - lastY) >= threshold)) {
                if ((y - lastY) >= 0) newYPositive = true;
                else newYPositive = false;
            }
            if ((Math.abs(z - lastZ) >= threshold)) {
                if ((z - lastZ) >= 0) newZPositive = true;
                else newZPositive = false;
            }
            // A shake counts when the acceleration is strong enough and some axis changed direction
            float acc = (float) Math.sqrt(x * x + y * y + z * z);
            // acc includes gravity and is about 9.81 at rest, so for thresholds below that the
            // direction flip on some axis is what decides whether a shake counts.
            if (acc >= threshold && (newXPositive != xPositive || newYPositive != yPositive || newZPositive != zPositive)) {
                // Each counted shake adds 0.015 / ratio, e.g. 0.03 at ratio 0.5, so about 34
                // shakes fill the bar if there is no decay.
                progressView.setShakeRatio(progressView.getNowRatio() + (0.015f / difficulty.getRatio()));
                if (progressView.getNowRatio() >= 1)
                    finished.set(true);
            }
            // Directions and readings are saved on every event, not only on shakes, so each event
            // is compared with the one just before it.
            xPositive = newXPositive;
            yPositive = newYPositive;
            zPositive = newZPositive;
            lastX = x;
            lastY = y;
            lastZ = z;

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    /**
     * Handed to ThemeManager through getThemeListener; it recolours the texts and tints the shake
     * icon.
     */
    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            countdownText.setTextColor(themeColors.getTextColor());
            resultButtonText.setTextColor(themeColors.getTextColor());
            shakeImage.setColorFilter(themeColors.getIconColor());
            titleText.setTextColor(themeColors.getTextColor());
            descriptionText.setTextColor(themeColors.getTextColor());
        }
    };
    /**
     * Resolved once when the view is constructed; the same manager and sensor are used to register
     * and unregister the listener.
     */
    private SensorManager sensorManager = (SensorManager)getYFContext().getSystemService(Context.SENSOR_SERVICE);
    private android.hardware.Sensor accelerometer = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);


    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (ShakeProgressView) findViewById(R.id.shake_progressview);
        countdownText = (TextView) findViewById(R.id.shake_countdown);
        resultButtonRoot = findViewById(R.id.shake_resultbutton_root);
        resultButtonText = (TextView) findViewById(R.id.shake_resultbutton_text);
        titleText = (TextView) findViewById(R.id.shake_title_text);
        descriptionText = (TextView) findViewById(R.id.shake_description_text);
        shakeImage = (ImageView) findViewById(R.id.shake_image);
        Animation shakeAnimation = AnimationUtils.loadAnimation(getYFContext(), R.anim.shakeview_shake);
        shakeImage.startAnimation(shakeAnimation);

        TextStyler.applyTextStyle(getYFContext(), titleText, null, 0, 30);
        TextStyler.applyTextStyle(getYFContext(), descriptionText, null, 0, 18);
        TextStyler.applyTextStyle(getYFContext(), countdownText, null, 0, 60);
        TextStyler.applyTextStyle(getYFContext(), resultButtonText, null, 0, 36);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The building comes from the hosting activity's extras under "curBuilding", and the
        // context must be a YFActivity; showResult writes the outcome to it and passes it on under
        // the same key.
        building = ((YFActivity) getYFContext()).getIntentExtras().getParcelable("curBuilding");
        // Difficulty must be set before the timers and the sensor listener below start, since all
        // of them read it.
        difficulty = sfDataManager.getShakingDifficulty();

        // Every 15 ms the decay runs on the main thread. Ticks are dropped if the main thread
        // falls behind, and the filter stops the decay once finished, so a full bar is not pulled
        // below 1 before showResult reads it.
        subscriptions.add(Observable.interval(15, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return !finished.get();
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long ms) {
                        decayProgress(ms);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                })
        );

        // Ticks start immediately at 0, 1, 2 and so on, each once per second; the subscriber runs
        // on the main thread.
        subscriptions.add(Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.newThread())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        updateCountdown((Long) o);
                    }

                    public void updateCountdown(Long secPassed) {
                        // Tick n shows 30 − n − 1, so the first tick shows 29 and tick 29 shows 0
                        // and ends the round.
                        int countdown = (int) (30 - secPassed - 1);
                        countdownText.setText(DateFormatUtils.formatSeconds(countdown));
                        // When finished is set, the result appears on the next second tick, up to
                        // a second after the bar fills.
                        if (countdown <= 0 || finished.get())
                            showResult();
                    }
                }));

        // The listener is registered last, after difficulty and progressView are ready, because
        // onSensorChanged uses both.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        ThemeManager.register(this);
    }

    private void decayProgress(long ms) {
        // Each tick subtracts 0.00075 × ratio², e.g. 0.0001875 at ratio 0.5, which is about 0.0125
        // per second at 15 ms ticks.
        progressView.setShakeRatio(progressView.getNowRatio() - 0.00075f * difficulty.getRatio() * difficulty.getRatio());
    }

    private void showResult() {
        ((Vibrator) getYFContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        // Cancelling both timers stops the decay and keeps the countdown from calling showResult
        // again.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        resultButtonRoot.setVisibility(VISIBLE);
        countdownText.setVisibility(GONE);

        // Success only when the ratio has reached 1; the ratio at this moment is also stored as
        // the score.
        boolean failed = progressView.getNowRatio() < 1;
        building.setResult(!failed, progressView.getNowRatio());
        if (!failed)
            AnalyticsUtils.logEvent(AnalyticsEvent.buildSuccess);
        resultButtonText.setText(failed ? R.string.fail : R.string.done);
        // The button opens activity_result with the updated building in the bundle.
        resultButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putParcelable("curBuilding", building);
                ((YFActivity) getYFContext()).showLayout(R.layout.activity_result, b, true, false);
            }
        });
        // Removing the listener freezes the bar at the value that was just recorded.
        this.sensorManager.unregisterListener(sensorListener);
        shakeImage.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching repeats the cleanup so the timers, the theme listener and the sensor stop even
        // when the view leaves before a result is shown.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        ThemeManager.unregister(this);
        this.sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key returns false before YFView sees it, so the superclass's back handling is
        // skipped on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }
}
