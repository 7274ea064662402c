/*
 * Keeps the current main state and an optional die reason, and render() maps them onto the button
 * label, the button's visibility and the hint text. The host feeds it through getStateAction for
 * state changes, getTickAction for periodic redraws and setDieReason. It reads taps through
 * subscribeButtonClicks.
 */
package fensalix.sleep.activities.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.databinding.LayoutStateactionBinding;

/**
 * The action panel under the building: the state button (sleep, wake up, confirm a failure) with
 * its label and the hint line, both following the main state. The root of layout_stateaction.
 */
public class StateActionView extends LinearLayout {
    private LayoutStateactionBinding binding;
    private MainState state = MainState.Awake;
    /**
     * Shown in place of the fail hint, and only while the state is Fail.
     */
    private String dieReason;

    public StateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        binding = LayoutStateactionBinding.bind(this);
        // Hidden from the start; this view never shows it.
        binding.interruptButtonRoot.setVisibility(GONE);
        render();
    }

    private void render() {
        // 0 stands for no button: Sleeping and Awake (the default branch) leave it at 0, and
        // render() then hides the button.
        int label = 0;
        int hint;
        switch (state) {
            case Presleep:
                label = R.string.main_state_button_sleep;
                hint = R.string.main_state_hint_presleep;
                break;
            case Sleeping:
                hint = R.string.main_state_hint_sleeping;
                break;
            case Prewake:
                label = R.string.main_state_button_wake;
                hint = R.string.main_state_hint_prewake;
                break;
            case Fail:
                label = R.string.main_state_button_fail;
                hint = R.string.main_state_hint_fail;
                break;
            default:
                hint = R.string.main_state_hint_awake;
                break;
        }
        binding.stateButtonRoot.setVisibility(label == 0 ? GONE : VISIBLE);
        if (label != 0) binding.stateButtonText.setText(label);
        // For example, in Fail with a reason set the hint shows that reason; without one it shows
        // main_state_hint_fail.
        if (state == MainState.Fail && dieReason != null) {
            binding.hintText.setText(dieReason);
        } else {
            binding.hintText.setText(hint);
        }
    }

    /** Takes each new main state: the button and hint change with it. */
    public Action1<MainState> getStateAction() {
        return new Action1<MainState>() {
            @Override public void call(MainState newState) {
                // Any non-Fail state drops the reason, so a later failure shows the generic fail
                // hint unless setDieReason runs again; a reason set just before Fail arrives is
                // kept.
                if (newState != MainState.Fail) dieReason = null;
                state = newState;
                render();
            }
        };
    }

    /** The one-second tick: redraws the panel, so a die reason set between ticks shows. */
    public Action1<Long> getTickAction() {
        return new Action1<Long>() {
            @Override public void call(Long tick) {
                render();
            }
        };
    }

    public Subscription subscribeButtonClicks(Action1<Void> action) {
        // The caller owns the returned Subscription and must unsubscribe it; RxBinding observes
        // clicks through the button's click listener.
        return RxView.clicks(binding.stateButton).subscribe(action);
    }

    public View getStateButton() {
        return binding.stateButton;
    }

    public TextView getHintText() {
        return binding.hintText;
    }

    public void setDieReason(String reason) {
        dieReason = reason;
        render();
    }
}
