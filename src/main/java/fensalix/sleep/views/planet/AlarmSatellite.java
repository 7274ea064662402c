/*
 * Shows a default sleep or wake time as text, with an optional alarm icon placed around the text
 * according to where that time falls on the dial. The constructor reads the time from
 * SUDataManager and turns minutes since midnight into an angle with YFMath.mins2Angle. onMeasure
 * scales the text to the available width and enlarges the box to make room for the icon. onLayout
 * then pins the text to the bottom-right corner and puts the icon on an ellipse around the text's
 * centre. updateTimeInfo replaces the angle and text and asks for a new layout, and while attached
 * the view follows theme changes.
 */
package fensalix.sleep.views.planet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

public class AlarmSatellite extends ViewGroup implements SateliiteInterface, Themed {
    private static final String TAG = "AlarmSatellite";
    private BaseSatellite alarm;
    private YFTTView timeText;
    private float padding;

    /**
     * Only the value folded into 0 to 90 by mappedAngle is used for geometry, in degrees.
     */
    private int angle;
    private Action1<Theme> loadThemeAction = new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
            timeText.setTextColor(theme.textColor());
            invalidate();
        }
    };

    // If needsImage is false, then there will be no alarm icon on the texts.
    public AlarmSatellite(Context context, boolean isSleep, boolean needsImage) {
        super(context);

        if (needsImage) {
            alarm = new BaseSatellite(context, R.drawable.alarm_icon);
            addView(alarm);
        }

        SUDataManager sudm = CoreDataManager.getSuDataManager();
        Calendar c;

        if (isSleep) c = sudm.getDefaultSleepTime();
        else c = sudm.getDefaultWakeTime();

        // Minutes since midnight; for example 23:30 gives 23*60+30 = 1410.
        int min = c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE);
        angle = YFMath.mins2Angle(min);

        timeText = new YFTTView(context);
        timeText.setAMPMRatio(0.5f);
        timeText.setTimeText(c);
        addView(timeText);

        TextStyle.setFont(context, timeText, null, 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.register(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l,t;

        // timeText layout
        l = getMeasuredWidth() - timeText.getMeasuredWidth();
        t = getMeasuredHeight() - timeText.getMeasuredHeight();

        timeText.layout(l,
                        t,
                        l+timeText.getMeasuredWidth(),
                        t+timeText.getMeasuredHeight());

        if (alarm != null) {
            int rangle = mappedAngle();

            // The pivot is the centre of the text, which onLayout has just placed at the
            // bottom-right.
            float pivotX = getMeasuredWidth() - (float)timeText.getMeasuredWidth()/2;
            float pivotY = getMeasuredHeight() - (float)timeText.getMeasuredHeight()/2;
            // a and b act as horizontal and vertical reach. The icon centre sits 1.2*a*cos to the
            // left and 1.2*b*sin above the pivot, so a folded angle of 0 puts it straight left and
            // 90 puts it straight above.
            float a = pivotX - alarm.getMeasuredWidth();
            float b = (float)timeText.getMeasuredHeight()/2+(float)alarm.getMeasuredHeight()/2+padding/2;

            l = Math.round(pivotX - 1.2f*a*(float)Math.cos(Math.toRadians(rangle)) - (float)alarm.getMeasuredWidth()/2);
            t = Math.round(pivotY - 1.2f*b*(float)Math.sin(Math.toRadians(rangle)) - (float)alarm.getMeasuredHeight()/2);

            alarm.layout(l, t, l+alarm.getMeasuredWidth(), t+alarm.getMeasuredHeight());

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //設定alarm與textSize跟隨Panel比例
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The size scales with the given width; for example 750 px gives 750*16/375 = 32 px, using
        // integer division. BaseSatellite uses the same formula, so the icon matches the text
        // height.
        int size = screenWidth*16/375;
        size = Math.round(size);
        // The text size is set before measureChildren so the text is measured at its new size.
        timeText.setTextSize(YFMath.convertPixelToDp(size, getContext()));
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int sWidth = timeText.getMeasuredWidth();
        int rangle = mappedAngle();
        int widthTemp, heightTemp;

        if (alarm != null) widthTemp = size;
        else widthTemp = 0;
        if (alarm != null) heightTemp = size;
        else heightTemp = 0;

        // The extra room shrinks as the icon moves above the text. At a folded angle of 0 with
        // size 32, the width grows by 1.3*32 = 41.6, truncated by the int compound assignment.
        sWidth += 1.3f*Math.cos(Math.toRadians(rangle)) * (widthTemp+padding);

        int sHeight = timeText.getMeasuredHeight();
        sHeight += 1.3f*Math.sin(Math.toRadians(rangle)) * heightTemp;

        setMeasuredDimension(sWidth, sHeight);
    }

    /**
     * Folds an angle into 0 to 90 so cos and sin stay non-negative. For example 135 becomes
     * 180-135 = 45, and 200 becomes 20.
     */
    private int mappedAngle() {
        int rangle = angle % 180;
        if (rangle > 90) rangle = 180 - rangle;
        return rangle;
    }

    @Override
    public View getSatelliteView() {
        return this;
    }

    @Override
    public void updateTimeInfo(Calendar c) {
        int min = c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE);
        angle = YFMath.mins2Angle(min);
        timeText.setTimeText(c);

        // A new angle changes the measured box, so a layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public Action1<Theme> loadTheme() {
        return loadThemeAction;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.unregister(this);
    }
}
