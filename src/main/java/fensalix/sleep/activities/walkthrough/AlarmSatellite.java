/*
 * Shows a clock time as text with an optional alarm icon placed beside it. The icon sits at an
 * angle taken from that time. The constructor and setTime turn the minutes of day into an angle.
 * onMeasure sizes the text and adds room for the icon, and onLayout pins the text to the
 * bottom-right corner and places the icon around it. Both use the folded angle from computeAngle.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.clockview.planet.BaseSatellite;
import fensalix.sleep.activities.common.clockview.planet.SateliiteInterface;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;

public class AlarmSatellite extends ViewGroup implements SateliiteInterface{
    /**
     * Null when the constructor got alarmOn false. onLayout then skips the icon and onMeasure adds
     * no room for it.
     */
    private BaseSatellite satellite;
    private int angle;
    private YFTTView timeView;

    public AlarmSatellite(Context context, boolean sleep, boolean alarmOn){
        super(context);

        if(alarmOn) {
            satellite = new BaseSatellite(context, R.drawable.alarm_icon);
            addView(satellite);
        }

        SUDataManager sudata = CoreDataManager.getSuDataManager();
        Calendar time;
        if(sleep) {
            time = sudata.getDefaultSleepTime();
        } else {
            time = sudata.getDefaultWakeTime();
        }
        // The angle comes from minutes since midnight, so seconds and the date play no part.
        angle = YFMath.minutesToDegrees(time.get(Calendar.HOUR_OF_DAY)*60 + time.get(Calendar.MINUTE));

        timeView = new YFTTView(context);
        timeView.setAMPMRatio(0.5f);
        timeView.setMaxLines(1);
        timeView.setTimeText(time);
        timeView.setTextColor(YFColors.foreground);
        addView(timeView);

        Point resolution = YFMath.getScreenSize();
        TextStyle.applyStyle(context, timeView, YFFonts.REGULAR, 12, new Point(resolution.x*45/375, resolution.y*20/667));
    }

    /**
     * For a non-negative angle, mirrors it about 90 and 180 so the result stays within 0..90 and
     * cos and sin below stay non-negative. For example, 135 gives 45, 200 gives 20 and 270 gives
     * 90.
     */
    private int computeAngle(){
        int resAngle = (angle) % 180;
        if(resAngle > 90)
            resAngle = 180 - resAngle;

        return resAngle;
    }

    @Override
    public void setTime(Calendar time) {
        angle = YFMath.minutesToDegrees(time.get(Calendar.HOUR_OF_DAY)*60 + time.get(Calendar.MINUTE));
        timeView.setTimeText(time);

        // The measured size and the icon position both depend on the angle, so a new layout pass
        // is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public View getSatelliteView() {
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int timeRemainWidth = getMeasuredWidth() - timeView.getMeasuredWidth();
        int timeRemainHeight = getMeasuredHeight() - timeView.getMeasuredHeight();
        timeView.layout(timeRemainWidth, timeRemainHeight, timeRemainWidth + timeView.getMeasuredWidth(), timeRemainHeight + timeView.getMeasuredHeight());

        if(satellite != null) {
            int resAngle = computeAngle();
            // The icon goes on a ray from the text's center, 1.2 times the distance out. At 0
            // degrees it sits left of the text at the same height; at 90 degrees it sits straight
            // above the text's center.
            float centerX = getMeasuredWidth() - timeView.getMeasuredWidth()/2f;
            float centerY = getMeasuredHeight() - timeView.getMeasuredHeight()/2f;
            float xLength = centerX - satellite.getMeasuredWidth();
            float yLength = timeView.getMeasuredHeight()/2f + satellite.getMeasuredHeight()/2f;

            int lPos = Math.round(centerX - xLength*1.2f*(float)Math.cos(Math.toRadians(resAngle)) - satellite.getMeasuredWidth()/2f);
            int tPos = Math.round(centerY - yLength*1.2f*(float)Math.sin(Math.toRadians(resAngle)) - satellite.getMeasuredHeight()/2f);
            satellite.layout(
                    lPos,
                    tPos,
                    lPos + satellite.getMeasuredWidth(),
                    tPos + satellite.getMeasuredHeight()
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The font size in pixels scales the width against a 375-wide base, so a width of 750
        // gives 32. It is set before measureChildren so the text is measured at that size.
        int fontSize = width*16/375;
        timeView.setTextSize(YFMath.pxToSp(fontSize, getContext()));

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int tWidth = timeView.getMeasuredWidth();

        int resAngle = computeAngle();
        // The extra room for the icon is 1.3 font sizes split by the cos and sin of the folded
        // angle. With fontSize 16 at 0 degrees, the width grows by 20.8 and the height not at all.
        // Without an icon, the group is exactly the text's size.
        double widthLength = tWidth + Math.cos(Math.toRadians(resAngle))*1.3f*(satellite == null ? 0 : fontSize);
        double heightLength = timeView.getMeasuredHeight() + Math.sin(Math.toRadians(resAngle))*1.3f*(satellite == null ? 0 : fontSize);


        setMeasuredDimension((int)widthLength, (int)heightLength);
    }

}
