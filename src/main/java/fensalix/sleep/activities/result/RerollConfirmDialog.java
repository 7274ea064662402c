/*
 * Lets the user pick between two building types, original and alternative, each shown as an image
 * with a checkmark, and applies the pick on confirm. selectedType starts on the alternative when
 * the building's current type id differs from the original's. Image taps move the selection, and
 * updateSelectionVisibility moves the checkmark to match. The reroll button writes the chosen id
 * into the building, passes the type to onConfirm and closes; cancel only closes. Colors come from
 * ThemeManager, which is registered in onViewCreated and unregistered in dismiss, and a slide
 * sound plays on both show and dismiss.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import fensalix.sleep.databinding.DialogRerollconfirmBinding;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.utils.stuikit.core.button.GeneralButton;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

public class RerollConfirmDialog extends STDialogOld implements Themed {

    private DialogRerollconfirmBinding binding;
    private Building building;
    private BuildingType originalType;
    private BuildingType alternativeType;
    /**
     * The current pick. It is compared with the other two types by id, not by reference.
     */
    private BuildingType selectedType;
    private Consumer<BuildingType> onConfirm;
    /**
     * Holds the four click subscriptions made in onViewCreated.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /** The system re-creates a shown dialog with this; without what it was given, it closes. */
    public RerollConfirmDialog() {
    }

    /**
     * Sets the initial selection. Example: with building type 5 and original 5 the original is
     * preselected; with building type 7 and original 5 the alternative is. The navigation event is
     * logged here, at construction, before show.
     */
    public RerollConfirmDialog(Context context, Building building, BuildingType originalType,
                               BuildingType alternativeType, Consumer<BuildingType> onConfirm) {
        this.building = building;
        this.originalType = originalType;
        this.alternativeType = alternativeType;
        this.onConfirm = onConfirm;
        selectedType = building.getBuildingTypeId() != originalType.getId() ? alternativeType : originalType;

        FIRAnalytics.logNavigation(CustomNavigation.rerollDialog);
    }

    @NonNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        return new Pair<>(300, 340);
    }

    /**
     * Writes to binding, so it depends on onViewCreated having inflated the view before
     * registering with ThemeManager.
     */
    private Consumer<Theme> themeConsumer = new Consumer<Theme>() {

        @Override
        public void accept(Theme theme) {
            binding.container.setBackgroundResource(theme.getDialogBackgroundRes());
            binding.title.setTextColor(theme.getTextColor());
            applyThemeToButton(binding.cancelButton, theme);
            applyThemeToButton(binding.rerollButton, theme);
        }
    };

    private void applyThemeToButton(GeneralButton button, Theme theme) {
        button.setButtonColor(theme.getButtonColor());
        button.setButtonBorderColor(theme.getTextColor());
        button.setButtonTextColor(theme.getTextColor());
    }

    @NonNull
    @Override
    public Consumer<Theme> getThemeConsumer() {
        return themeConsumer;
    }

    /**
     * INVISIBLE rather than GONE keeps each checkmark's space, so the images do not shift when the
     * selection changes.
     */
    private void updateSelectionVisibility() {
        if (selectedType.getId() == originalType.getId()) {
            binding.prevCheckmark.setVisibility(View.VISIBLE);
            binding.nextCheckmark.setVisibility(View.INVISIBLE);
        } else {
            binding.prevCheckmark.setVisibility(View.INVISIBLE);
            binding.nextCheckmark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // After closing, plays the slide sound and unregisters from ThemeManager, so theme changes
        // stop reaching this dialog.
        super.dismiss();
        SoundPlayer.play(SoundPlayer.Sound.dialogSlide);
        ThemeManager.INSTANCE.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRerollconfirmBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-created by the system without what it was given: the dialog closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        // Sizes scale from 375 by 667 units using integer division. On a 1080-pixel-wide screen
        // the padding is 40·1080/375 = 115, and each image is requested 80·1080/375 = 230 wide.
        binding.padding.getLayoutParams().width = 40 * YFMath.screenSize().x / 375;
        BitmapLoader.loadImage(binding.prevImage, originalType.getImageUri(getContext()), null,
                new Point(80 * YFMath.screenSize().x / 375, 100 * YFMath.screenSize().y / 667), null);
        BitmapLoader.loadImage(binding.nextImage, alternativeType.getImageUri(getContext()), null,
                new Point(80 * YFMath.screenSize().x / 375, 100 * YFMath.screenSize().y / 667), null);
        updateSelectionVisibility();

        YFTouchListener touchListener = new YFTouchListener();
        binding.prevImage.setOnTouchListener(touchListener);
        binding.nextImage.setOnTouchListener(touchListener);

        TextStyle.applyTextViewStyle(getContext(), binding.title, YFFonts.REGULAR, 22);

        // Each click stream drops taps within 100 ms of an accepted one, so a double tap acts
        // once.
        disposables.add(RxView.clicks(binding.cancelButton)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> dismiss()));

        disposables.add(RxView.clicks(binding.rerollButton)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // The building gets the new id before the callback runs, so onConfirm sees it
                    // already set. A throw from the callback is swallowed so dismiss still runs.
                    building.setBuildingTypeId(selectedType.getId());
                    try {
                        onConfirm.accept(selectedType);
                    } catch (Throwable ignored) {
                    }
                    dismiss();
                }));

        // The filter ignores taps on the image that is already selected.
        disposables.add(RxView.clicks(binding.prevImage)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter(unit -> selectedType.getId() != originalType.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    selectedType = originalType;
                    updateSelectionVisibility();
                }));

        disposables.add(RxView.clicks(binding.nextImage)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter(unit -> selectedType.getId() != alternativeType.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    selectedType = alternativeType;
                    updateSelectionVisibility();
                }));

        // Registered last, once binding and the listeners are ready, because the theme consumer
        // writes to binding.
        ThemeManager.INSTANCE.register(this);
    }

    @Override
    public void show(@NotNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // The slide sound follows the call to super.show.
        SoundPlayer.play(SoundPlayer.Sound.dialogSlide);
    }
}
