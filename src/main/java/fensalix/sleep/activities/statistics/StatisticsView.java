/*
 * Shows one week of buildings as a small city picture, a per-day chart and a period label, and
 * lets the user step between weeks with arrow buttons or horizontal swipes. The single calendar
 * field marks the current week: getPeriod turns it into a begin/end pair, Building.groupByDay
 * fills buildingsByDay for that range, and each arrow or swipe step pushes the new map to the
 * chart and slides between the two SmallCityView slots. onFinishInflate looks up views and loads
 * the first week, onAttachedToWindow registers click, swipe, data-change and theme subscriptions,
 * and onDetachedFromWindow releases them. Sharing copies the visible city into a square layout
 * placed in the activity's share container and hands it to BitmapUtils.share one second later.
 */
package fensalix.sleep.activities.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.Permission;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import fensalix.sleep.R;
import fensalix.sleep.activities.buildingindex.BuildingDetailDialog;
import fensalix.sleep.activities.common.ActivityResultHandler;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.AnalyticsUtils;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.BitmapUtils;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.YFTTView;
import fensalix.sleep.tools.dialog.LoadingDialog;
import fensalix.sleep.tools.permission.PermissionHelper;
import fensalix.sleep.tools.permission.PermissionType;
import fensalix.sleep.tools.gesture.GestureTracker;
import fensalix.sleep.tools.gesture.SwipeDirection;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

/**
 * Handles activity results so that one result code opens the premium screen, and is ThemeAware so
 * ThemeManager can reach its color listener through getThemeListener.
 */
public class StatisticsView extends YFView implements ActivityResultHandler, ThemeAware {

    // VIEW
    private TextView titleText, periodText, smallCityEmptyText, chartEmptyText;
    /**
     * Seven weekday labels in layout order, filled in onFinishInflate starting from the calendar's
     * first day of the week.
     */
    private List<TextView> dayLabels;
    private YFTTView bottomLeftTime, bottomCenterTime, bottomRightTime;
    private View bottomLeftRoot, bottomCenterRoot, bottomRightRoot;
    private TextView bottomLeftLabel, bottomCenterLabel, bottomRightLabel;
    private ImageView bigCityButton, backButton, shareButton, bottomLeftImage, bottomRightImage;
    /**
     * Two city slots used alternately so one can slide out while the other slides in;
     * currentCityIndex marks the slot on screen.
     */
    private SmallCityView[] smallCities;
    private StatisticChartViewGroup chartViewGroup;

    // LOGIC
    private Calendar calendar = Calendar.getInstance();
    /**
     * Only ever 0 or 1 because switchSmallCity wraps it with modulo 2; the first switchSmallCity
     * in onFinishInflate moves it to 1, so slot 1 shows the first week.
     */
    private int currentCityIndex = 0;
    /**
     * Replaced on every week change and data change; the day-click listener reads it with the
     * index the chart reports.
     */
    private SparseArray<List<Building>> buildingsByDay;
    /**
     * Every subscription made in onAttachedToWindow lands here and is unsubscribed in
     * onDetachedFromWindow.
     */
    private Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Receives every touch from dispatchTouchEvent and emits swipe directions through getSwipes.
     */
    private GestureTracker swipeDetector;
    /**
     * Casts the context to YFActivity to recolor the window background, then applies the text
     * color to labels and the icon color as a filter on the image buttons.
     */
    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors themeColors) {
            ((YFActivity) getYFContext()).applyBackgroundColor(themeColors.getBackgroundColor());
            periodText.setTextColor(themeColors.getTextColor());
            titleText.setTextColor(themeColors.getTextColor());
            bigCityButton.setColorFilter(themeColors.getIconColor());
            backButton.setColorFilter(themeColors.getIconColor());
            bottomLeftImage.setColorFilter(themeColors.getIconColor());
            bottomRightImage.setColorFilter(themeColors.getIconColor());
            smallCityEmptyText.setTextColor(themeColors.getTextColor());
            chartEmptyText.setTextColor(themeColors.getTextColor());
            for (final TextView dayLabel: dayLabels) {
                dayLabel.setTextColor(themeColors.getTextColor());
            }
        }
    };

    // LOADING_DIALOG
    private LoadingDialog loadingDialog;

    /**
     * Creates the slot array, swipe detector and label list here because onFinishInflate fills
     * them right after inflation.
     */
    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smallCities = new SmallCityView[2];
        swipeDetector = new GestureTracker();
        dayLabels = new ArrayList<>();
        // Shown while shareCity prepares the shared image and dismissed after the share attempt.
        loadingDialog = new LoadingDialog.Builder(context).setSize(100).setColor(-1).build();
    }

    /**
     * Runs in a set order: view lookup, weekday labels, text styling, empty-state visibility, then
     * loading the current week into both the chart and the city slots.
     */
    @Override
    protected void onFinishInflate() {
        // View
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.statistics_title);
        backButton = (ImageView) findViewById(R.id.statistics_backbutton);
        shareButton = (ImageView) findViewById(R.id.statistics_share);
        bigCityButton = (ImageView) findViewById(R.id.statistics_bigcity_button);
        FrameLayout smallCityEmpty = (FrameLayout) findViewById(R.id.statistics_smallcityempty);
        SimpleDraweeView smallCityRawIV = (SimpleDraweeView) findViewById(R.id.statistics_city_placeholder);
        smallCityEmptyText = (TextView) findViewById(R.id.statistics_smallcityempty_text);
        FrameLayout smallCityRoot = (FrameLayout) findViewById(R.id.statistics_smallcityroot);
        smallCities[0] = (SmallCityView) findViewById(R.id.statistics_smallcity1);
        smallCities[1] = (SmallCityView) findViewById(R.id.statistics_smallcity2);
        LinearLayout emptyChartLayout = (LinearLayout) findViewById(R.id.statistics_chartempty);
        SimpleDraweeView emptyChartRawIV = (SimpleDraweeView) findViewById(R.id.statistics_chart_placeholder);
        chartEmptyText = (TextView) findViewById(R.id.statistics_chartempty_text);
        chartViewGroup = (StatisticChartViewGroup) findViewById(R.id.statistics_chart_viewgorup);
        FrameLayout bottomViewRoot = (FrameLayout) findViewById(R.id.statistics_bottomviewroot);
        bottomLeftRoot = findViewById(R.id.statistics_bottom_left_root);
        bottomLeftTime = (YFTTView) findViewById(R.id.statistics_bottom_left_time);
        bottomLeftLabel = (TextView) findViewById(R.id.statistics_bottom_left_label);
        bottomCenterRoot = findViewById(R.id.statistics_bottom_center_root);
        bottomCenterTime = (YFTTView) findViewById(R.id.statistics_bottom_center_time);
        bottomCenterLabel = (TextView) findViewById(R.id.statistics_bottom_center_label);
        bottomRightRoot = findViewById(R.id.statistics_bottom_right_root);
        bottomRightTime = (YFTTView) findViewById(R.id.statistics_bottom_right_time);
        bottomRightTime.setAMPMRatio(0.5f);
        bottomRightLabel = (TextView) findViewById(R.id.statistics_bottom_right_label);
        bottomLeftImage = (ImageView) findViewById(R.id.statistics_bottom_left_imageview);
        bottomRightImage = (ImageView) findViewById(R.id.statistics_bottom_right_imageview);
        periodText = (TextView) findViewById(R.id.statistics_bottom_center_textview);
        BitmapLoader.load(smallCityRawIV, UriUtil.getUriForResourceId(R.drawable.small_city_placeholder));
        BitmapLoader.load(emptyChartRawIV, UriUtil.getUriForResourceId(R.drawable.chart_placeholder));

        // DayLabels
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_1));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_2));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_3));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_4));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_5));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_6));
        dayLabels.add((TextView) findViewById(R.id.statistics_chart_day_7));
        // Moves to the first day of this week and then one day back, because the loop adds a day
        // before each label; with Sunday as first day the labels read Sunday through Saturday.
        Calendar forLabel = Calendar.getInstance();
        forLabel.set(Calendar.DAY_OF_WEEK, forLabel.getFirstDayOfWeek());
        forLabel.add(Calendar.DAY_OF_MONTH, -1);
        for (TextView label : dayLabels) {
            forLabel.add(Calendar.DAY_OF_MONTH, 1);
            label.setText(DateFormatUtils.formatDayOfWeek(forLabel));
            TextStyler.apply(getYFContext(), label, null, 0, 12);
        }

        // Other Label
        TextStyler.apply(getYFContext(), bottomLeftTime, null, 0, 22);
        TextStyler.apply(getYFContext(), bottomLeftLabel, null, 0, 10);
        TextStyler.apply(getYFContext(), bottomCenterTime, null, 0, 22);
        TextStyler.apply(getYFContext(), bottomCenterLabel, null, 0, 10);
        TextStyler.apply(getYFContext(), bottomRightTime, null, 0, 22);
        TextStyler.apply(getYFContext(), bottomRightLabel, null, 0, 10);
        TextStyler.apply( getYFContext(), titleText, null, 1, 20);
        TextStyler.apply(getYFContext(), periodText, null, 0, 16);
        TextStyler.apply(getYFContext(), smallCityEmptyText, null, 0, 18);
        TextStyler.apply(getYFContext(), chartEmptyText, null, 0, 18);

        // Empty scene
        if (Building.countAll() <= 0) {
            smallCityEmpty.setVisibility(VISIBLE);
            smallCityRoot.setVisibility(INVISIBLE);
            emptyChartLayout.setVisibility(VISIBLE);
            chartViewGroup.setVisibility(INVISIBLE);
            bottomViewRoot.setVisibility(INVISIBLE);
            bigCityButton.setEnabled(false);
            bigCityButton.setVisibility(GONE);
            shareButton.setVisibility(GONE);
        }else{
            bigCityButton.setVisibility(VISIBLE);
            shareButton.setVisibility(VISIBLE);
        };
        // Init data
        Calendar[] p = getPeriod();
        buildingsByDay = Building.groupByDay(p[0], p[1]);
        // Both slots get the same week before switchSmallCity, which moves the index from 0 to 1
        // and slides slot 0 out and slot 1 in.
        smallCities[0].setBuildings(buildingsByDay, p[0]);
        smallCities[1].setBuildings(buildingsByDay, p[0]);
        switchSmallCity(buildingsByDay, true);
        chartViewGroup.setBuildings(buildingsByDay);
        periodText.setText(DateFormatUtils.formatPeriod(p[0], p[1]));
        // One feedback listener instance is shared by all five image buttons.
        TouchFeedbackListener feedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(feedbackListener);
        bigCityButton.setOnTouchListener(feedbackListener);
        bottomLeftImage.setOnTouchListener(feedbackListener);
        bottomRightImage.setOnTouchListener(feedbackListener);
        shareButton.setOnTouchListener(feedbackListener);
    }

    /**
     * Called on every attach; each subscription added here is undone in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // throttleFirst keeps the first click and drops any further clicks within the next 100 ms.
        subscriptions.add(RxView.clicks(backButton)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        YFActivity a = (YFActivity) getYFContext();
                        a.onBackPressed();
                    }
                })
        );
        subscriptions.add(RxView.clicks(bigCityButton)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent(getYFContext(), YFLActivity.class);
                        getYFContext().startActivity(intent);
                    }
                })
        );
        // After the permission request, the callback calls shareCity with whatever Permission it
        // receives.
        subscriptions.add(RxView.clicks(shareButton)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        PermissionHelper.request((Activity) getYFContext(), new Action1<Permission>() {
                            @Override
                            public void call(Permission permission) {
                                shareCity();
                            }
                        }, PermissionType.share);
                    }
                })
        );

        // The reported integer is used as the key into buildingsByDay; only the first building of
        // that day opens a detail dialog, and an empty day list opens nothing.
        chartViewGroup.setOnDayClickListener(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Building building = null;
                if (buildingsByDay.get(integer).size() > 0) {
                    building = buildingsByDay.get(integer).get(0);
                }
                if (building!=null) new BuildingDetailDialog(getYFContext(), building, null).show();
            }
        });

        // Steps the calendar back one week and reloads; isNext is false so the city slides in from
        // the left.
        subscriptions.add(RxView.clicks(bottomLeftImage).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                Calendar[] p = getPeriod();
                periodText.setText(DateFormatUtils.formatPeriod(p[0], p[1]));
                // Looks the chart up by the same id that chartViewGroup was found with in
                // onFinishInflate.
                StatisticChartViewGroup v = (StatisticChartViewGroup) findViewById(R.id.statistics_chart_viewgorup);
                buildingsByDay = Building.groupByDay(p[0], p[1]);
                v.setBuildings(buildingsByDay);
                switchSmallCity(buildingsByDay, false);
            }
        }));
        // Steps the calendar forward one week, with the same reload sequence as the left arrow and
        // forward-direction slides.
        subscriptions.add(RxView.clicks(bottomRightImage).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                Calendar[] p = getPeriod();
                periodText.setText(DateFormatUtils.formatPeriod(p[0], p[1]));
                StatisticChartViewGroup v = (StatisticChartViewGroup) findViewById(R.id.statistics_chart_viewgorup);
                buildingsByDay = Building.groupByDay(p[0], p[1]);
                v.setBuildings(buildingsByDay);
                switchSmallCity(buildingsByDay, true);
            }
        }));

		// Swipes only switch weeks when there are buildings at all
		final int bNum = Building.countAll();
		// bNum is read once at attach time, so buildings created later do not enable swipes until
		// the view is attached again; debounce then emits a swipe only after 100 ms with no
		// further swipe.
		subscriptions.add(
				swipeDetector.getSwipes()
						.filter(new Func1<SwipeDirection, Boolean>() {
							@Override
							public Boolean call(SwipeDirection direction) {
								return bNum > 0;
							}
						})
						.debounce(100, TimeUnit.MILLISECONDS)
						.subscribeOn(Schedulers.computation())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<SwipeDirection>() {
							@Override
							public void call(SwipeDirection direction) {
								// A left swipe moves to the next week, matching the right arrow
								// including the analytics event.
								if (direction.equals(SwipeDirection.SWIPED_LEFT)) {
                                    AnalyticsUtils.log(AnalyticsUtils.Event.chartSlide);
									calendar.add(Calendar.WEEK_OF_YEAR, 1);
									Calendar[] p = getPeriod();
									periodText.setText(DateFormatUtils.formatPeriod(p[0], p[1]));
									StatisticChartViewGroup v = (StatisticChartViewGroup) findViewById(R.id.statistics_chart_viewgorup);
									buildingsByDay = Building.groupByDay(p[0], p[1]);
									v.setBuildings(buildingsByDay);
									switchSmallCity(buildingsByDay, true);
								}
								// A right swipe moves to the previous week, matching the left
								// arrow.
								if (direction.equals(SwipeDirection.SWIPED_RIGHT)) {
                                    AnalyticsUtils.log(AnalyticsUtils.Event.chartSlide);
									calendar.add(Calendar.WEEK_OF_YEAR, -1);
									Calendar[] p = getPeriod();
									periodText.setText(DateFormatUtils.formatPeriod(p[0], p[1]));
									StatisticChartViewGroup v = (StatisticChartViewGroup) findViewById(R.id.statistics_chart_viewgorup);
									buildingsByDay = Building.groupByDay(p[0], p[1]);
									v.setBuildings(buildingsByDay);
									switchSmallCity(buildingsByDay, false);
								}
							}
						})
		);

        // On any building change, the same week is regrouped and pushed to the visible slot and
        // the chart without a slide animation.
        subscriptions.add(Building.observeChanges(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Calendar[] p = getPeriod();
                buildingsByDay = Building.groupByDay(p[0], p[1]);
                smallCities[currentCityIndex].setBuildings(buildingsByDay, p[0]);
                chartViewGroup.setBuildings(buildingsByDay);
            }
        }));
        // Paired with ThemeManager.unregister in onDetachedFromWindow.
        ThemeManager.register(this);
    }

    /**
     * Flips currentCityIndex (0 to 1, or 1 to 0), slides the old slot out and hides it when its
     * animation ends, and shows the new slot as its slide-in starts; isNext true slides out left
     * and in from the right, false the reverse.
     */
    private void switchSmallCity(SparseArray<List<Building>> buildingsByDay, boolean isNext) {

        final SmallCityView cityOut = smallCities[currentCityIndex];
        currentCityIndex++;
        currentCityIndex %= 2;
        final SmallCityView cityIn = smallCities[currentCityIndex];

        Animation anim = AnimationUtils.loadAnimation(getYFContext(), isNext ? R.anim.slide_out_left : R.anim.slide_out_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cityOut.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        final Animation anim2 = AnimationUtils.loadAnimation(getYFContext(), isNext ? R.anim.slide_in_right : R.anim.slide_in_left);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cityIn.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cityOut.startAnimation(anim);
        // The incoming slot gets its buildings before its animation starts, with the week start
        // taken from getPeriod rather than the passed map.
        cityIn.setBuildings(buildingsByDay, getPeriod()[0]);
        cityIn.startAnimation(anim2);
    }

    // Every touch also feeds the swipe detector, and is always consumed
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event first, and super still dispatches it so child views keep
        // their own clicks.
        swipeDetector.handleTouch(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Copies the calendar, sets the day to the week's first day and the time to 00:00:00, then
     * adds 7 days minus one second; with Monday first and calendar on Wednesday 14:30, begin is
     * Monday 00:00:00 and end Sunday 23:59:59, both keeping calendar's milliseconds.
     */
    private Calendar[] getPeriod(){
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.setTimeInMillis(calendar.getTimeInMillis());
        begin.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        end.setTimeInMillis(begin.getTimeInMillis());
        end.add(Calendar.DATE, 7);
        end.add(Calendar.SECOND, -1);

        return new Calendar[] { begin, end };
    }

    /**
     * Shows the loading dialog, inflates the share layout into the activity's share container and
     * copies the visible city slot into it as a bitmap, then shares after a timer.
     */
    private void shareCity() {
    		loadingDialog.show();
		final FrameLayout frame = ((YFActivity) getYFContext()).getShareContainer();
		LayoutInflater inflater = (LayoutInflater) getYFContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View shareView = inflater.inflate(R.layout.share_bigcity, null);
		((SimpleDraweeView)shareView.findViewById(R.id.sharecity_background)).setImageURI(UriUtil.getUriForResourceId(R.drawable.share_city_background));
		// The share view is a square with the smaller screen side, for example 1080 by 1080 on a
		// 1080 by 1920 screen.
		int size = Math.min(ScreenSize.get().x, ScreenSize.get().y);
		frame.addView(shareView, size, size);
		final TextView textView = (TextView) shareView.findViewById(R.id.sharecity_text);
		final ImageView cityView = (ImageView) shareView.findViewById(R.id.sharecity_cityview);
        final String title = getYFContext().getString(R.string.share_city_title);
        textView.setText(title);
		textView.setTextColor(ThemeManager.getColors().getTextColor());
		TextStyler.apply(getYFContext(), textView, null, 0, 20);
		// The bitmap is recycled in the cleanup below, once the share attempt has finished.
		final Bitmap cityBitmap = BitmapUtils.fromView(smallCities[currentCityIndex]);
		cityView.setImageBitmap(cityBitmap);
		// The timer emits once after one second and is observed on the main thread, so the share
		// and the view cleanup run there.
		Observable.timer(1L, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Long>() {
                      @Override
                      public void onNext(Long o) {
                          try {
                              BitmapUtils.share(getYFContext(), shareView, title);
                          }catch (Exception e){
                              // Ignored, cleanup happens in finally
                          }finally {
                          		loadingDialog.dismiss();
							  // The removal is posted to run after the current main-thread
							  // message, and the bitmap is recycled only if it exists and is not
							  // already recycled.
							  new Handler().post(new Runnable() {
								  @Override
								  public void run() {
									  // Clears every child of the share container, not only the
									  // view added by this call.
									  frame.removeAllViews();
									  if (cityBitmap != null && !cityBitmap.isRecycled()) cityBitmap.recycle();
								  }
							  });
                          }
                          // Ends the subscription after the single timer emission.
                          unsubscribe();
                      }

                      @Override
                      public void onError(Throwable e) {
                          // Do nothing
                      }

                      @Override
                      public void onCompleted() {
                          // Do nothing
                      }
                  }
				);
	}

    /**
     * Unregisters the theme listener, unsubscribes every stored subscription and releases the
     * chart.
     */
    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        ThemeManager.unregister(this);
		for (Subscription subscription : subscriptions) {
			subscription.unsubscribe();
		}
		chartViewGroup.release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 666 acts, opening the premium layout through the activity.
		if (resultCode == 666){
			YFActivity a = (YFActivity) getYFContext();
			a.openScreen(R.layout.activity_premium, null, false, false);
		}
	}

    /**
     * Returns the single themeListener field, so every call gives ThemeManager the same instance.
     */
    @Override
    public Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }
}
