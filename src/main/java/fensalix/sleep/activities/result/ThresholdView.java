package fensalix.sleep.activities.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.PaintHelper;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

/**
 * Draws the wake-time threshold line and its label at the given ratio of
 * the view's width.
 */
public class ThresholdView extends View implements Themed {
	@SuppressWarnings("unused")
	private static final String TAG = "ThresholdView";

	private float overLen;
	private Paint paint;
	private float awakeThreshold;
	private Action1<Theme> loadThemeAction = new Action1<Theme>() {
		@Override
		public void call(Theme theme) {
			// The line and the label share this paint, so both take the theme's text colour.
			paint.setColor(theme.textColor());
			invalidate();
		}
	};

	/* ----------------------------------------------------- */
	/* Constructors */
	/* ----------------------------------------------------- */
	private ThresholdView(Context context) {
		super(context);
	}

	// This is the constructor the developer will actually use
	public ThresholdView(Context context, float threshold) {
		// Only this constructor creates paint; the private one leaves it null, and onMeasure and
		// onDraw would fail.
		this(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		awakeThreshold = threshold;
		// Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
	}

	/* ----------------------------------------------------- */
	/* Methods */
	/* ----------------------------------------------------- */

	/**
	 * Returns the Y offset where the threshold line ends.
	 *
	 * @return Y position of the line's end.
	 */
	public int getTextOffsetY() {
		// Half the height plus overLen: a height of 90 gives 45 + 9 = 54.
		return (int) (getMeasuredHeight() / 2 + overLen);
	}

	/**
	 * Draw the lines and label by given dimensions
	 *
	 * @param canvas
	 *            The canvas that need to draw in.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw a vertical line at the threshold from the top down to
		// just past the middle of the view
		canvas.drawLine(awakeThreshold * getMeasuredWidth(),
				0,
				awakeThreshold * getMeasuredWidth(),
				getMeasuredHeight() / 2 + overLen, paint);
		// Draw the label centred below the line
		String text = getResources().getString(R.string.waketime_label);
		// awakeThreshold is a fraction of the width, so 0.5 puts the line in the middle. The label
		// is centred on it, with its baseline overLen above the bottom.
		canvas.drawText(text, awakeThreshold * getMeasuredWidth()
						- PaintHelper.getFontWidth(paint, text) / 2f,
				getMeasuredHeight() - overLen, paint);
		super.onDraw(canvas);
	}

	/**
	 * Scale and adjust the view
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// take a fixed fraction of the available width and height
		int width = Math.round((MeasureSpec.getSize(widthMeasureSpec) * 305f / 375f)), height = Math
				.round((MeasureSpec.getSize(heightMeasureSpec) * 9f / 16f));
		// line overshoot and text size follow the height
		overLen = height * 0.1f;
		paint.setTextSize(height * 0.235f);
		setMeasuredDimension( width, height );
	}


	@Override
	public Action1<Theme> loadTheme() {
		return loadThemeAction;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ThemeManager.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ThemeManager.unregister(this);
	}
}
