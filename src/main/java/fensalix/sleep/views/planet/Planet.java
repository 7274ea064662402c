/*
 * Lays out a planet child at the center of this view group and a satellite child on an ellipse
 * around it, placed by an angle derived from a time of day. updateTime turns hour and minute into
 * an angle through YFMath, moves the satellite, asks the Orbit for the planet's point and
 * publishes angle and minutes on Rx subjects. Dragging runs the other way: onTouch maps the touch
 * point to an angle, writes the matching time into the shared Calendar and feeds it back through
 * updateTime. onMeasure must run first, since it sets the center and radii the placement reads.
 */
package fensalix.sleep.views.planet;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import fensalix.sleep.tools.YFMath;

public class Planet
    extends ViewGroup
    implements View.OnTouchListener {

  private static final String TAG = "Planet";
  private PlanetInterface mPlanet;
  private SateliiteInterface mSatellite;
  private View planetView;
  private View satelliteView;
  /**
   * Center of this group, set by onMeasure to half the measured size; the planet is laid out
   * around it and the satellite orbits it.
   */
  private PointF myCenter;
  private PointF planetCenter;
  /**
   * Written by updateTime and read by onLayout, so the satellite sits at (0,0) until a time is
   * set.
   */
  private PointF satelliteCenter;
  private PointF dragedPoint;
  private boolean is_am;
  private Orbit planetOrbit;
  private int now_angle; // 現在角度
  /**
   * updateTime stores the caller's Calendar object itself, and drags then change that same object
   * in place.
   */
  private Calendar current = Calendar.getInstance();
  private static final int DEFAULT_INTERVAL_MINS = 5;
  private static final float DEFAULT_INTERVAL_DEGREE = 2.5F;
  private boolean isDragable;
  private PublishSubject<Integer> movedSubject;
  private PublishSubject<Integer> angleSubject;
  private PublishSubject<Void> toggleSubject;
  private BehaviorSubject<Boolean> periodSubject;
  private BehaviorSubject<Integer> timeSubject;
  private int orbitRadiusX;
  private int orbitRadiusY;
  private int radius;
  /**
   * Angle at ACTION_DOWN and the count of ACTION_MOVE events since then, used to tell a tap from a
   * drag.
   */
  private int downAngle;
  private int dragCount;
  private View disabledSV;
  private View oriSV;
  private Planet(Context context) {
    super(context);
  }

  public Planet(Context context, PlanetInterface planet,
                SateliiteInterface satellite, Orbit orbit) {
    this(context);
    mPlanet = planet;
    if(mPlanet != null) planetView = planet.getPlanetView();
    mSatellite = satellite;
    if(mSatellite != null) satelliteView = satellite.getSatelliteView();
    this.planetOrbit = orbit;
    init();
  }
  public boolean hasOverlappingRendering() {
    return false;
  }
  private void init(){
    movedSubject = PublishSubject.create();
    angleSubject = PublishSubject.create();
    toggleSubject = PublishSubject.create();
    timeSubject = BehaviorSubject.create();
    periodSubject = BehaviorSubject.create();
    myCenter = new PointF();
    if(planetView != null){
      planetView.setOnTouchListener(this);
      addView(planetView);
      planetCenter = new PointF();
      dragedPoint = new PointF();
    }
    if(satelliteView != null){
      addView(satelliteView);
      satelliteCenter = new PointF();
    }
    is_am = true;
    now_angle = 0;
    isDragable = true;
  }
  public void setAlarmEnabled(boolean enabled) {
  }
  public View getPlanetView(){
    return planetView;
  }
  public void setDragable(boolean dragable){
    this.isDragable = dragable;
  }
  /**
   * Works from minutes since midnight, e.g. 7:30 gives 450, which YFMath turns into the one angle
   * shared by the satellite, the planet and the subjects.
   */
  public void updateTime(Calendar time){
    this.current = time;
    int mins = time.get(Calendar.HOUR_OF_DAY)*60 + time.get(Calendar.MINUTE);
    int angle = YFMath.mins2Angle(mins);
    this.now_angle = angle;

    if(mSatellite != null) {
      mSatellite.updateTimeInfo(time);
      // Angle 0 puts the satellite straight above the center and larger angles move it clockwise,
      // since x adds the sine and y subtracts the cosine; with radii 120 and center (140,140),
      // angle 90 gives (260,140).
      satelliteCenter.set(myCenter.x + (int)(orbitRadiusX*Math.sin(Math.toRadians(now_angle))),
        myCenter.y - (int)(orbitRadiusY*Math.cos(Math.toRadians(now_angle))));
    }
    if(mPlanet != null){
      mPlanet.updateAngle(angle);
      this.planetCenter = planetOrbit.mapAngle2Orbit(now_angle);
    }
    angleSubject.onNext(now_angle);
    timeSubject.onNext(mins);
  }
  public void updateFromAngle(){
    invalidate();
    requestLayout();
  }
  protected void onLayout (boolean changed, int l, int t, int r, int b){
    if(planetView != null) {
      int cWidth = planetView.getMeasuredWidth();
      int cHeight = planetView.getMeasuredHeight();
      int cl = Math.round(myCenter.x - (float)cWidth/2);
      int ct = Math.round(myCenter.y - (float)cHeight/2);
      int cr = cl + cWidth;
      int cb = ct + cHeight;

      planetView.layout(cl, ct, cr, cb);
    }

    if(satelliteView != null){
      int cWidth = satelliteView.getMeasuredWidth();
      int cHeight = satelliteView.getMeasuredHeight();
      int cl = Math.round(satelliteCenter.x - (float)cWidth/2);
      int ct = Math.round(satelliteCenter.y - (float)cHeight/2);
      int cr = cl + cWidth;
      int cb = ct + cHeight;
          satelliteView.layout(cl, ct, cr, cb);
    }

  }

  /**
   * Size is the planet plus twice the satellite, and each radius is half of both: a 200 by 200
   * planet with a 40 by 40 satellite gives 280 by 280, center (140,140) and radii 120.
   */
  protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int height = 0;
    int width = 0;

    orbitRadiusX = orbitRadiusY = 0;
    if (planetView != null) {
      int cWidth = planetView.getMeasuredWidth();
      int cHeight = planetView.getMeasuredHeight();

      width += cWidth;
      height += cHeight;
      orbitRadiusX+=cWidth/2;
      orbitRadiusY+=cHeight/2;
    }
    if (satelliteView != null) {
      int cWidth = satelliteView.getMeasuredWidth();
      int cHeight = satelliteView.getMeasuredHeight();
      width += 2*cWidth;
      height += 2*cHeight;
      orbitRadiusX+=cWidth/2;
      orbitRadiusY+=cHeight/2;
    }

    myCenter.set(width/2, height/2);
    setMeasuredDimension(width, height);

  }
  public boolean onTouch (View v, MotionEvent event){
    if (!isDragable) {
      return false;
    } else {
      // Raw screen coordinates are shifted by the parent's visible rectangle, so the point is
      // relative to the parent before the Orbit maps it.
      Rect rect = new Rect();
      ((ViewGroup)this.getParent()).getGlobalVisibleRect(rect);
      float x = event.getRawX()-rect.left;
      float y = event.getRawY()-rect.top;

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        downAngle = now_angle;
        dragCount = 0;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        dragCount++;
        // The first three moves after a press change nothing; from the fourth on, each move maps
        // the point to a new time.
        if (dragCount>3) {
          this.dragedPoint.set(x, y);
          int next_angle = this.planetOrbit.transPos2Angle(dragedPoint);
          // A jump of more than 180 degrees flips AM/PM: moving from 350 to 10 differs by 340, so
          // (curAMPM + 1) % 2 switches the period.
          boolean changeAMPM = (Math.abs(next_angle-now_angle) > 180) ? true : false;
          int curAMPM = current.get(Calendar.AM_PM);

          int mins = YFMath.angle2Minutes(next_angle);
          current.set(Calendar.HOUR, mins / 60);
          current.set(Calendar.MINUTE, mins % 60);
          current.set(Calendar.AM_PM, ((curAMPM+(changeAMPM ? 1 : 0))%2));
          updateTime(current); // angle -> time
          updateFromAngle();
          movedSubject.onNext(next_angle); // 外部
          View vv = (View)getParent();
          vv.invalidate();
          vv.requestLayout();
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // A release within 2 degrees of the press angle after fewer than five moves counts as a
        // tap and emits on the toggle subject.
        if (Math.abs(downAngle - now_angle)<2 && dragCount<5) toggleSubject.onNext(null);
      }
      return true;
    }
  }

  public int getNow_angle(){ return this.now_angle; }

  public boolean is_am() {
    return is_am;
  }
  public void setIs_am(boolean am){
    this.is_am = am;
    periodSubject.onNext(is_am);
  }
  /**
   * Returns a box of this view's measured size centered on planetCenter, which stays (0,0) until
   * updateTime has asked the Orbit for the planet's point.
   */
  public int[] getLTRB(){
    int width = getMeasuredWidth(),
        height = getMeasuredHeight();
    int l = Math.round(planetCenter.x - (float)width/2);
    int t = Math.round(planetCenter.y - (float)height/2);
    int r = l + width;
    int b = t + height;
    return new int[]{l,t,r,b};
  }
  public PublishSubject<Integer> getMovedSubject(){ return movedSubject; }
  public PublishSubject<Integer> getAngleSubject(){ return angleSubject; }
  public BehaviorSubject<Boolean> getPeriodSubject(){ return periodSubject; } // true for am
  public BehaviorSubject<Integer> getTimeSubject(){ return timeSubject; }
  public PublishSubject<Void> getToggleSubject(){ return toggleSubject; }
}
