/*
 * A menu toggle button whose open or closed state lives in a BehaviorValue. Swipes,
 * setIsMenuOpened and clicks on the button only change that value, and one subscription turns each
 * change into a flip of the button around its X axis. Subscriptions and theme registration made on
 * attach are released on detach.
 */
package fensalix.sleep.activities.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.BehaviorValue;
import fensalix.sleep.tools.SmoothInterpolator;
import fensalix.sleep.tools.gesture.SwipeDirection;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class MenuView extends FrameLayout implements ThemeAware {
    private ImageView menuButton;

    /**
     * Starts closed; all state changes go through this value so the animation subscription sees
     * them.
     */
    private BehaviorValue<Boolean> openState = BehaviorValue.create(false, true);

    private Set<Subscription> subscriptions = new HashSet<>();

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context) {
        this(context, null);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this FrameLayout's only child.
        View contentView = inflater.inflate(R.layout.layout_menu, null);
        addView(contentView);
    }

    /**
     * Returns a new listener on each call. A downward swipe opens only when closed and an upward
     * swipe closes only when open, so repeated swipes never set the value it already holds.
     */
    public Action1<SwipeDirection> getSwipeListener() {
        return new Action1<SwipeDirection>() {
            @Override
            public void call(SwipeDirection swipeDirection) {
                if (swipeDirection == SwipeDirection.SWIPING_DOWN && !openState.get()) {
                    openState.set(true);
                } else if (swipeDirection == SwipeDirection.SWIPING_UP && openState.get()) {
                    openState.set(false);
                }
            }
        };
    }

    public void setIsMenuOpened(boolean opened) {
        openState.set(opened);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs only when this view is itself inflated from XML; built through a
        // constructor in code, menuButton stays null.
        menuButton = (ImageView) findViewById(R.id.menu_menubutton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        subscriptions.add(
                openState
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean opened) {
                                // Animates only when the rotation disagrees with the new state:
                                // opening from rotationX <= 0 runs 0 to 180, closing from a
                                // rotation above 0 runs 180 to 0, so an emitted state the button
                                // already shows does nothing.
                                if ((opened && menuButton.getRotationX() <= 0) ||
                                        (!opened && menuButton.getRotationX() > 0)) {
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(menuButton, "rotationX",
                                            opened ? 0f : 180f,
                                            opened ? 180f : 0f);
                                    animator.setDuration(800);
                                    animator.setInterpolator(new SmoothInterpolator());
                                    // On devices whose manufacturer contains "huawei" the animator
                                    // is built but never started, so the button does not rotate.
                                    if (!Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                                        animator.start();
                                    }
                                }
                            }
                        })
        );
        subscriptions.add(
                com.jakewharton.rxbinding.view.RxView.clicks(menuButton)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Toggles the state; the rotation follows through the subscription
                                // above.
                                openState.set(!openState.get());
                            }
                        })
        );

        ThemeManager.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }

        ThemeManager.unregister(this);
    }

    @Override
    public Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }

    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            menuButton.setColorFilter(colors.getIconColor());
        }
    };
}
