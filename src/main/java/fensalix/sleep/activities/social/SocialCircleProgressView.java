/*
 * Draws a horizontal progress bar with the current count under its fill edge and the maximum above
 * its right end. Once progress reaches the maximum it shows a finish button instead, and while
 * loading it shows a looping Lottie animation. updateProgress sets the values, animated or not,
 * and calls updateVisibility to choose which children show; setLoadingVisible toggles the
 * animation that updateVisibility checks first. onMeasure sizes children as fractions of this
 * view, and onLayout centres the bars and button and places the labels. Theme changes arrive
 * through themeConsumer while the view is attached.
 */
package fensalix.sleep.activities.social;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import fensalix.sleep.R;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.theme.DayTheme;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

public class SocialCircleProgressView extends ViewGroup implements Themed {

    private ProgressBar progressBar;
    private ProgressBar overlayProgressBar;
    private TextView progressText;
    private TextView maxText;
    private FrameLayout finishButtonContainer;
    private TextView finishButtonText;

    private LottieAnimationView animationView;

    /**
     * Null until setFinishButtonAction is called; a tap before then throws inside the click
     * listener, where the exception is caught.
     */
    private Consumer<Unit> finishAction;

    private int lastProgress = -1;

    public SocialCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationView = new LottieAnimationView(context, attrs);
        // A horizontal style gives a linear bar, whose progress-to-max ratio onLayout uses to
        // place progressText.
        progressBar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);
        overlayProgressBar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);

        progressText = new TextView(context);
        maxText = new TextView(context);
        finishButtonContainer = new FrameLayout(context);
        finishButtonText = new TextView(context);

        animationView.setRepeatCount(ValueAnimator.INFINITE);
        progressText.setTextColor(Color.parseColor("#F19838"));
        maxText.setTextColor(YFColors.charcoal);
        finishButtonText.setText(R.string.circle_wonder_built_button);
        finishButtonText.setTextColor(YFColors.charcoal);
        finishButtonText.setGravity(Gravity.CENTER);
        finishButtonContainer.setBackgroundResource(R.drawable.rounded_corner_bigbutton);
        finishButtonContainer.addView(finishButtonText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until updateVisibility sees an update that is both finished and final.
        finishButtonContainer.setVisibility(GONE);
        finishButtonContainer.setOnTouchListener(new YFTouchListener());
        finishButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finishAction.accept(Unit.INSTANCE);
                } catch (Throwable th) {
                }
            }
        });

        TextStyle.applyTextViewStyle(getContext(), progressText, YFFonts.REGULAR, 10);
        TextStyle.applyTextViewStyle(getContext(), maxText, YFFonts.REGULAR, 10);
        TextStyle.applyTextViewStyle(getContext(), finishButtonText, YFFonts.REGULAR, 18);

        // The order of addView sets the drawing order: the bars sit under the labels and the
        // button, and the loading animation, added last, is drawn on top.
        addView(overlayProgressBar);
        addView(progressBar);
        addView(progressText);
        addView(maxText);
        addView(finishButtonContainer);
        addView(animationView);
    }

    /**
     * Loading takes priority: while animationView is VISIBLE only overlayProgressBar shows,
     * whatever finished says. Otherwise the finish button replaces the bar and labels only when
     * finished and finalUpdate are both true. For example, updateProgress(10, 10, true) first
     * passes finalUpdate false, so the bar animates and the button appears only when the animation
     * ends.
     */
    private void updateVisibility(boolean finished, boolean finalUpdate) {

        if(animationView.getVisibility() == VISIBLE) {
            finishButtonContainer.setVisibility(GONE);
            progressBar.setVisibility(INVISIBLE);
            overlayProgressBar.setVisibility(VISIBLE);
            progressText.setVisibility(INVISIBLE);
            maxText.setVisibility(INVISIBLE);
        } else {
            if(finished && finalUpdate) {
                finishButtonContainer.setVisibility(VISIBLE);
                progressText.setVisibility(INVISIBLE);
                maxText.setVisibility(INVISIBLE);
                progressBar.setVisibility(INVISIBLE);
                overlayProgressBar.setVisibility(INVISIBLE);
            } else {
                finishButtonContainer.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                maxText.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                overlayProgressBar.setVisibility(INVISIBLE);
            }
        }
    }

    public void updateProgress(int max, int progress, boolean animation) {
        // The max is applied to both bars and the label before any progress is set, and
        // ProgressBar clamps progress to its max.
        progressBar.setMax(max);
        overlayProgressBar.setMax(max);
        maxText.setText(String.valueOf(max));

        if(animation) {
            updateVisibility(progress == max, false);

            // Counts up from 0 to progress over one second with deceleration. Each frame updates
            // the text and the bar and requests a layout, so onLayout moves progressText along
            // with the fill edge.
            ValueAnimator animator = ValueAnimator.ofInt(0, progress).setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int)animation.getAnimatedValue();
                    progressText.setText(String.valueOf(value));
                    progressBar.setProgress(value);
                    requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // On animation end, finished is re-evaluated from the captured arguments; this
                    // final update is the one that can reveal the finish button.
                    updateVisibility(progress == max, true);
                }
            });
            animator.start();
        } else {
            progressText.setText(String.valueOf(progress));
            progressBar.setProgress(progress);

            // Without animation the state is final at once.
            updateVisibility(progress == max, true);
        }
    }

    public void setLoadingVisible(boolean visible) {
        if(visible) {
            // The animation file depends on whether the current theme is a DayTheme; it is chosen
            // each time loading is shown, not when the theme changes.
            animationView.setAnimation((ThemeManager.INSTANCE.getCurrentTheme() instanceof DayTheme ? R.raw.circle_progress_bar_loading : R.raw.circle_progress_bar_loading_dark));
            animationView.setVisibility(VISIBLE);
            animationView.playAnimation();
        } else {
            // Hiding uses INVISIBLE, and updateVisibility only checks for VISIBLE. The other
            // children are not updated here, so they change on the next updateProgress.
            animationView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits theme callbacks to the time the
        // view is in a window.
        ThemeManager.INSTANCE.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.INSTANCE.unregister(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left, top, right, bottom;

        // The bars and the animation share one origin, centred using the bar's measured size; the
        // animation is measured to the same size as the bars.
        left = ((getMeasuredWidth() - progressBar.getMeasuredWidth()) / 2);
        top = ((getMeasuredHeight() - progressBar.getMeasuredHeight()) / 2);

        animationView.layout(left, top, left + animationView.getMeasuredWidth(), top + animationView.getMeasuredHeight());
        progressBar.layout(left, top, left + progressBar.getMeasuredWidth(), top + progressBar.getMeasuredHeight());
        overlayProgressBar.layout(left, top, left + overlayProgressBar.getMeasuredWidth(), top + overlayProgressBar.getMeasuredHeight());

        // progressText is centred horizontally on the fill edge and aligned to the bottom. For
        // example, a view width of 375 gives a bar of 300 and left 37; with progress 30 of 60 and
        // a text width of 20, left = 37 + 150 - 10 = 177. Math.max(1, max) avoids dividing by zero
        // when max is 0.
        left = left + ((progressBar.getMeasuredWidth() * progressBar.getProgress() / Math.max(1, progressBar.getMax())) - progressText.getMeasuredWidth() / 2);
        top = getMeasuredHeight() - progressText.getMeasuredHeight();
        progressText.layout(left, top, left + progressText.getMeasuredWidth(), top + progressText.getMeasuredHeight());

        // maxText is centred on the bar's right end at the top of the view.
        left = ((getMeasuredWidth() - progressBar.getMeasuredWidth()) / 2) + progressBar.getMeasuredWidth() - maxText.getMeasuredWidth()/2;
        top = 0;

        maxText.layout(left, top, left + maxText.getMeasuredWidth(), top + maxText.getMeasuredHeight());

        // The finish button is centred on its own measured size, independent of the bars.
        left = ((getMeasuredWidth() - finishButtonContainer.getMeasuredWidth()) / 2);
        top = ((getMeasuredHeight() - finishButtonContainer.getMeasuredHeight()) / 2);

        finishButtonContainer.layout(left, top, left + finishButtonContainer.getMeasuredWidth(), top + finishButtonContainer.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs, and measureChildren gives
        // every child a default measure. The explicit calls below override that for four children,
        // while progressText and maxText keep their default size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width, height;

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Each child keeps the parent's spec mode but gets a scaled size: 80% of the width and 25%
        // of the height.
        animationView.measure(
                MeasureSpec.makeMeasureSpec(Math.round(width * (0.8f)), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(Math.round(height * 0.25f), MeasureSpec.getMode(heightMeasureSpec))
        );

        progressBar.measure(
                MeasureSpec.makeMeasureSpec(Math.round(width * (0.8f)), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(Math.round(height * 0.25f), MeasureSpec.getMode(heightMeasureSpec))
        );

        overlayProgressBar.measure(
                MeasureSpec.makeMeasureSpec(Math.round(width * (0.8f)), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(Math.round(height * 0.25f), MeasureSpec.getMode(heightMeasureSpec))
        );

        // This is integer arithmetic, so width*120/375 is truncated before Math.round ever sees
        // it; for example, width 375 and height 42 give 120 by 40.
        finishButtonContainer.measure(
                MeasureSpec.makeMeasureSpec(Math.round(width * 120 / 375), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(Math.round(height * 40 / 42), MeasureSpec.getMode(heightMeasureSpec))
        );
    }

    /**
     * Text colours come from the passed theme, but the bar drawable is picked from ThemeManager's
     * current theme. The finish button gets a new transparent rounded rectangle with a 1 dp stroke
     * in the theme's border colour, which replaces the background set in the constructor.
     */
    private Consumer<fensalix.sleep.tools.theme.Theme> themeConsumer = new Consumer<Theme>() {
        @Override
        public void accept(fensalix.sleep.tools.theme.Theme theme) {
            progressText.setTextColor(theme.getTextColor());
            maxText.setTextColor(theme.getTextColor());
            finishButtonText.setTextColor(theme.getTextColor());

            if(ThemeManager.INSTANCE.getCurrentTheme() instanceof DayTheme) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.social_circle_progressbar));
                overlayProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.social_circle_progressbar));
            } else {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.social_circle_progressbar_dark));
                overlayProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.social_circle_progressbar_dark));
            }

            GradientDrawable container = new GradientDrawable();
            container.setShape(GradientDrawable.RECTANGLE);

            container.setColor(0x00_000000);
            container.setCornerRadius(YFMath.dpToPx(8, getContext()));
            container.setStroke((int)YFMath.dpToPx(1, getContext()), theme.getBorderColor());
            finishButtonContainer.setBackground(container);
        }
    };

    @Override
    public Consumer<fensalix.sleep.tools.theme.Theme> getThemeConsumer() {
        return themeConsumer;
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setFinishButtonAction(Consumer<Unit> finishAction) {
        this.finishAction = finishAction;
    }
}
