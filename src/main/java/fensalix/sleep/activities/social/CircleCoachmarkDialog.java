/*
 * Shows a coachmark dialog with a title, a description and an OK button, themed through
 * ThemeManager. onCreateView inflates the binding first. onViewCreated then wires the throttled OK
 * click and registers with ThemeManager, whose callbacks run themeConsumer against that binding,
 * and dismiss unregisters it. Pressing OK runs the optional finish action and then dismisses.
 */
package fensalix.sleep.activities.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import fensalix.sleep.databinding.DialogCircleCoachmarkBinding;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.utils.stuikit.core.button.GeneralButton;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

public class CircleCoachmarkDialog extends STDialogOld implements Themed {

    /**
     * Runs on OK before the dialog dismisses; it stays null when the no-argument constructor is
     * used.
     */
    private Consumer<Unit> finishAction;
    private CompositeDisposable disposables = new CompositeDisposable();

    private DialogCircleCoachmarkBinding binding;

    public CircleCoachmarkDialog() {
        super();
    }

    public CircleCoachmarkDialog(Consumer<Unit> finishAction) {
        super();
        this.finishAction = finishAction;
    }

    /**
     * Repaints the background, both texts and the button from the given theme. It reads binding,
     * so it only works after onCreateView, and registering in onViewCreated keeps that order.
     */
    private Consumer<Theme> themeConsumer = new Consumer<Theme>() {
        @Override
        public void accept(Theme theme) {
            binding.circlecoachmarkdialogRoot.setBackgroundResource(theme.getDialogBackgroundRes());
            binding.circlecoachmarkdialogTitle.setTextColor(theme.getDialogTextColor());
            binding.circlecoachmarkdialogDescription.setTextColor(theme.getDialogTextColor());

            styleButton(binding.circlecoachmarkdialogOkbutton, theme);
        }
    };

    private void styleButton(GeneralButton button, Theme theme) {
        button.setButtonColor(theme.getDialogButtonColor());
        button.setButtonBorderColor(theme.getDialogTextColor());
        button.setButtonTextColor(theme.getDialogTextColor());
    }

    @Override
    public void dismiss() {
        // Unregistering here pairs with the register call in onViewCreated, so ThemeManager stops
        // delivering themes to a dismissed dialog.
        super.dismiss();
        ThemeManager.INSTANCE.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCircleCoachmarkBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // throttleFirst keeps only the first click in each 100 ms window, so a quick double tap
        // runs the action and dismiss once.
        disposables.add(
                RxView.clicks(binding.circlecoachmarkdialogOkbutton)
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit1) {
                                // Any exception from the action, including one from a null action,
                                // is swallowed so that dismiss still runs.
                                try {
                                    finishAction.accept(Unit.INSTANCE);
                                } catch (Throwable throwable) {

                                }
                                dismiss();
                            }
                        })
        );

        // Registered last, once binding exists, because themeConsumer reads the binding views.
        ThemeManager.INSTANCE.register(this);
    }

    @NotNull
    @Override
    public Consumer<Theme> getThemeConsumer() {
        return themeConsumer;
    }

    @NotNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        // The size is fixed and does not depend on theme or content.
        return new Pair<>(300, 236);
    }
}
