package fensalix.sleep.activities.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.text.DateFormat;
import java.util.Calendar;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import fensalix.sleep.R;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * The dial on the main screen: a ring with the sleep range drawn as an arc, the alarm time in
 * the middle (tap to open the alarm screen) and the alarm toggle (the rabbit).
 */
public class TimeCircleView extends FrameLayout {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final TimeCircle timeCircle;
    private float startAngle, sweepAngle;
    private boolean arcEnabled;

    /** The dial's centre: the alarm time text and the alarm toggle. */
    public static class TimeCircle {
        private final TextView timeText;
        private final ImageView rabbit;

        TimeCircle(TextView timeText, ImageView rabbit) {
            this.timeText = timeText;
            this.rabbit = rabbit;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public ImageView getRabbit() {
            return rabbit;
        }
    }

    public TimeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(YFColors.lightGray);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8);
        arcPaint.setColor(YFColors.mintGreen);

        TextView timeText = new TextView(context);
        timeText.setTextColor(YFColors.hintGray);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView rabbit = new ImageView(context);
        rabbit.setImageResource(R.drawable.main_alarm_toggle);
        addView(rabbit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        timeCircle = new TimeCircle(timeText, rabbit);
        rabbit.setSelected(CoreDataManager.getSfDataManager().getNeedNotiAlarm());
    }

    public TimeCircle getTimeCircle() {
        return timeCircle;
    }

    public Subscription subscribeAlarmClicks(Action1<Void> action) {
        return RxView.clicks(timeCircle.getTimeText()).subscribe(action);
    }

    /** Each tap on the rabbit flips the alarm and hands on the new setting. */
    public Subscription subscribeAlarmToggle(Action1<Boolean> action) {
        return RxView.clicks(timeCircle.getRabbit()).map(new Func1<Void, Boolean>() {
            @Override public Boolean call(Void v) {
                ImageView rabbit = timeCircle.getRabbit();
                rabbit.setSelected(!rabbit.isSelected());
                return rabbit.isSelected();
            }
        }).subscribe(action);
    }

    /** The tick redraws the dial, so the arc follows setArcEnabled within a second. */
    public Action1<Long> getTickAction() {
        return new Action1<Long>() {
            @Override public void call(Long tick) {
                invalidate();
            }
        };
    }

    public void setArcEnabled(boolean enabled) {
        arcEnabled = enabled;
    }

    /**
     * The sleep range on a 12-hour dial, from the bedtime to the wake-up value (minutes of the day
     * as ScreenSize.scale gives them, which MainView passes). reversed draws the long way round.
     */
    public void setSleepRange(int start, int end, boolean startAm, boolean endAm, boolean reversed) {
        int width = ScreenSize.getSize().x;
        startAngle = (Math.round(start * 375f / width) % 720) / 2f;
        float endAngle = (Math.round(end * 375f / width) % 720) / 2f;
        float sweep = endAngle < startAngle ? endAngle + 360 - startAngle : endAngle - startAngle;
        sweepAngle = reversed && sweep < 360 ? sweep + 360 : sweep;
        invalidate();
    }

    public void setupAlarm(Calendar alarm) {
        timeCircle.getTimeText().setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(alarm.getTime()));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth();
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawOval(bounds, ringPaint);
        if (arcEnabled) canvas.drawArc(bounds, startAngle - 90, Math.min(sweepAngle, 360), false, arcPaint);
    }
}
