/*
 * Stacks a CircleView, a duration text centered on it and a label beneath. setTimeRange turns bed
 * and wake times into arc angles and the exact sleep length, and setDuration passes those angles
 * to the circle, sets the text and restyles it. onMeasure ties the label width to the circle's
 * measured radius, and onLayout centers the circle and text and places the label under the text.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import fensalix.sleep.R;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;

public class DurationTimeView extends ViewGroup {
    private CircleView circle;
    private Point size = new Point();
    private YFTTView timeView;
    private TextView labelView;


    public DurationTimeView(Context context){
        this(context, null);
    }

    public DurationTimeView(Context context, AttributeSet attrs){
        super(context, attrs);
        // The screen size is read once. It sets the label's first width and the text boxes passed
        // to applyStyle in setDuration.
        size = YFMath.getScreenSize();

        circle = new CircleView(context);
        addView(circle);

        timeView = new YFTTView(context);
        int gravity = 5 | 1;
        timeView.setMaxLines(1);
        addView(timeView);

        labelView = new TextView(context);
        labelView.setText(R.string.total_sleeping_time_label);
        labelView.setGravity(Gravity.CENTER);
        labelView.setMaxLines(2);
        // The label starts at 40% of the screen width. onMeasure later replaces this with a width
        // tied to the circle radius.
        addView(labelView, new LayoutParams(Math.round(size.x*0.4f), LayoutParams.WRAP_CONTENT));
    }

    /**
     * The two values go straight to the arc as angles. The shown duration is the swept angle, plus
     * a full turn when reversed, converted back to minutes by YFMath.
     */
    public void setDuration(int sleepMinutes, int wakeMinutes, boolean arcReversed){
        circle.setArcAngles(sleepMinutes, wakeMinutes, arcReversed);
        int duration = YFMath.degreesToMinutes(YFMath.sweepAngle(sleepMinutes, wakeMinutes) + (arcReversed ? 360 : 0));
        timeView.setDuration(duration/60, duration%60);

        TextStyle.applyStyle(getContext(), timeView, YFFonts.LIGHT,  40, new Point(size.x/2, size.y*3/50));
        TextStyle.applyStyle(getContext(), labelView, YFFonts.REGULAR,  12, new Point(size.x*2/5, size.y*3/50));

        requestLayout();
    }

    /**
     * Shows the sleep from bedTime to wakeTime (the next day when it is earlier). The dial is 12
     * hours round, half a degree a minute; a sleep of 12 hours or more goes once more round it.
     */
    public void setTimeRange(Calendar bedTime, Calendar wakeTime) {
        int bed = bedTime.get(Calendar.HOUR_OF_DAY) * 60 + bedTime.get(Calendar.MINUTE);
        int wake = wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get(Calendar.MINUTE);
        int sleep = YFMath.mod(wake - bed, 24 * 60);
        // With bed 23:00 (1380) and wake 07:00 (420), the difference of -960 modulo 1440 is 480
        // minutes. Halving and wrapping give arc angles 330 and 210. 480 is below 12 hours, so the
        // arc is not reversed.
        setDuration(bed / 2 % 360, wake / 2 % 360, sleep >= 12 * 60);
        // Halving drops an odd minute, so the text is reset from the exact sleep minutes. This
        // replaces the value setDuration derived from the angles.
        timeView.setDuration(sleep / 60, sleep % 60);
    }

    public CircleView getCircle() {
        return circle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int circleLeft = Math.round(getMeasuredWidth()/2f - circle.getMeasuredWidth()/2f);
        int circleTop = Math.round(getMeasuredHeight()/2f - circle.getMeasuredHeight()/2f);
        circle.layout(
                circleLeft,
                circleTop,
                circleLeft + circle.getMeasuredWidth(),
                circleTop + circle.getMeasuredHeight()
        );


        int timeLeft = Math.round(getMeasuredWidth()/2f - timeView.getMeasuredWidth()/2f);
        int timeTop = Math.round(getMeasuredHeight()/2f - timeView.getMeasuredHeight()/2f);
        timeView.layout(
                timeLeft,
                timeTop,
                timeLeft + timeView.getMeasuredWidth(),
                timeTop + timeView.getMeasuredHeight()
        );

        int labelLeft = Math.round(getMeasuredWidth()/2f - labelView.getMeasuredWidth()/2f);
        // The label sits below the centered time, with a gap of one tenth of the time text's
        // height.
        int labelTop = Math.round(timeTop + timeView.getMeasuredHeight() + timeView.getMeasuredHeight()*0.1f);
        labelView.layout(
                labelLeft,
                labelTop,
                labelLeft + labelView.getMeasuredWidth(),
                labelTop + labelView.getMeasuredHeight()
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured first because the circle radius is only known after the circle's
        // own onMeasure.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The label width becomes three quarters of the circle radius, so 248.5 gives 186. The
        // label was already measured, so the new width only counts on the next pass, which
        // requestLayout asks for.
        labelView.getLayoutParams().width = Math.round(circle.getCircleRadius()*0.75f);
        labelView.requestLayout();

        setMeasuredDimension(width, height);
    }
}
