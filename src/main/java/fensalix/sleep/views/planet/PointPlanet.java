/*
 * Draws a small stroked circle, sized from the space offered to it, as a planet that ignores angle
 * updates; its stroke color follows the theme while the view is attached.
 */
package fensalix.sleep.views.planet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import rx.functions.Action1;

import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

public class PointPlanet extends View
    implements PlanetInterface, Themed {

  private Paint paint;
  private float radius;
  private static final String TAG= "PointPlanet";
  /**
   * Recolors the stroke from the theme's line color and redraws.
   */
  private Action1<Theme> loadThemeAction =
      new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
          paint.setColor(theme.lineColor());
          invalidate();
        }
      };
  public PointPlanet(Context context) {
    super(context);
    init();
  }
  @Override
  public View getPlanetView(){
    return this;
  }
  @Override
  public void updateAngle(int angle) {
  }
  private void init(){
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    invalidate();
  }

  /**
   * Registers for themes only while attached; onDetachedFromWindow unregisters.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ThemeManager.register(this);
  }

  protected void onDraw(Canvas canvas){
    // The view is measured square, so the height gives the center on both axes.
    float cx = getMeasuredHeight()/2.0f;
    float cy = getMeasuredHeight()/2.0f;
    canvas.drawCircle(cx, cy, radius, paint);
    super.onDraw(canvas);
  }
  /**
   * Scales by the smaller spec size: for 1000 px the stroke is 3, the radius 25 and the square
   * side 2*3 + 5*25 = 131, leaving room around the circle.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int x = h>w?w:h;
    float sw = 0.003f*x;
    paint.setStrokeWidth(sw);
    radius = 0.05f*x/2;
    int size = (int) (2*sw + 5*radius);
    setMeasuredDimension(size, size);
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
