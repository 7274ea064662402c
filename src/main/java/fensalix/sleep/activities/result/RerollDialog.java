/*
 * Asks the user to reroll a building's type and runs the reroll on the server when confirmed. It
 * shows the current type's image next to a lottery or random icon, the cost (0 when free) and the
 * coin balance. A tap passes only if the reroll is free or affordable and enabledState is true; it
 * then sets enabledState to false and calls startReroll. startReroll syncs first when the building
 * has no positive id, and otherwise calls performReroll. performReroll calls the free or paid
 * endpoint and copies the returned type id, plus the coin balance when paid, into local state; on
 * success it notifies onRerolled and closes. Failures show an error and set enabledState back to
 * true, and a subscription to enabledState dims or restores the button to match.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.common.util.UriUtil;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.databinding.DialogRerollBinding;
import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.network.BuildingNao;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.Variable;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.fonts.TextStyle;
import fensalix.sleep.tools.fonts.YFFonts;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.utils.stuikit.core.button.GeneralButton;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

public class RerollDialog extends STDialogOld implements Themed {

    private DialogRerollBinding binding;
    private Building building;
    /**
     * Coins needed. When freeReroll is true it is ignored both for the affordability check and for
     * the price shown.
     */
    private int rerollCost;
    private SUDataManager dataManager = CoreDataManager.getSuDataManager();
    /**
     * Decides only which icon stands for the new type.
     */
    private boolean isLottery;
    private boolean freeReroll;
    /**
     * Receives the new type after a successful reroll.
     */
    private Consumer<BuildingType> onRerolled;
    /**
     * Built in the constructor from the given context, so it is null in a dialog made by the
     * no-argument constructor. Such a dialog closes in onViewCreated before any reroll can start.
     */
    private ACProgressFlower progressDialog;
    /**
     * This starts true, is set to false when a tap is accepted, and is set back to true when the
     * reroll fails, so the button can be tapped again.
     */
    private Variable<Boolean> enabledState = Variable.of(true, true);
    private CompositeDisposable disposables = new CompositeDisposable();

    /** The system re-creates a shown dialog with this; without what it was given, it closes. */
    public RerollDialog() {
    }

    public RerollDialog(Context context, int rerollCost, Building building, boolean isLottery, boolean freeReroll,
                        Consumer<BuildingType> onRerolled) {
        this.rerollCost = rerollCost;
        this.building = building;
        this.isLottery = isLottery;
        this.freeReroll = freeReroll;
        this.onRerolled = onRerolled;
        progressDialog = new ACProgressFlower.Builder(context)
                .setSize(100)
                .setColor(Color.WHITE)
                .build();

        FIRAnalytics.logNavigation(CustomNavigation.rerollDialog);
    }

    @NonNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        return new Pair<>(300, 400);
    }

    /**
     * The server call needs a positive building id. With an id of 0 or less, startReroll runs a
     * sync, reloads the building and calls itself again, so the check repeats on the reloaded id.
     * The progress dialog is hidden before each retry and shown again at the start of the next
     * call. A sync failure goes through showErrorAlert, which re-enables the button.
     */
    private void startReroll() {
        progressDialog.show();
        if (building.getBuildingId() <= 0) {
            SyncManager.sync(new Consumer<Unit>() {
                @Override
                public void accept(Unit unit) {
                    progressDialog.dismiss();
                    building.reload();
                    startReroll();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    progressDialog.dismiss();
                    showErrorAlert(-1, R.string.fail_message_unknown);
                }
            });
        } else {
            performReroll();
        }
    }

    /**
     * The free and paid branches differ only in the endpoint and in the paid branch storing the
     * returned coin balance.
     */
    private void performReroll() {
        if (freeReroll) {
            BuildingNao.rerollFree(building.getBuildingId())
                    .map(new Function<Response<BalanceModel>, Response<BalanceModel>>() {
                        @Override
                        public Response<BalanceModel> apply(Response<BalanceModel> response) {
                            if (response.isSuccessful()) {
                                BalanceModel model = response.body();
                                if (model != null) {
                                    building.setBuildingTypeId(model.getBuildingTypeId());
                                }
                            }
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new YFAutoDisposeSingleObserver<Response<BalanceModel>>() {
                        @Override
                        public void onSuccess(Response<BalanceModel> response) {
                            progressDialog.dismiss();
                            // A successful response with a body has its returned id looked up as a
                            // BuildingType and passed to onRerolled. A throw from the callback is
                            // swallowed so the dialog still closes.
                            if (response.isSuccessful()) {
                                BalanceModel model = response.body();
                                if (model != null) {
                                    try {
                                        onRerolled.accept(BuildingTypes.INSTANCE.getBuildingType(model.getBuildingTypeId()));
                                    } catch (Throwable ignored) {
                                    }
                                    dismiss();
                                }
                            } else {
                                // Status 402 shows the not-enough-coins message and any other
                                // failed status shows the generic one. Both go through
                                // showErrorAlert, which re-enables the button.
                                if (response.code() == 402) {
                                    showErrorAlert(-1, R.string.fail_message_no_enough_coin);
                                } else {
                                    showErrorAlert(-1, R.string.fail_message_unknown);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Here the request raised an error instead of giving a response. The
                            // button is re-enabled and RetrofitConfig shows the error.
                            progressDialog.dismiss();
                            enabledState.setValue(true);
                            RetrofitConfig.showError(getContext(), e);
                        }
                    });
        } else {
            BuildingNao.reroll(building.getBuildingId())
                    .map(new Function<Response<BalanceModel>, Response<BalanceModel>>() {
                        @Override
                        public Response<BalanceModel> apply(Response<BalanceModel> response) {
                            if (response.isSuccessful()) {
                                BalanceModel model = response.body();
                                if (model != null) {
                                    // Only the paid path overwrites the stored coin balance, using
                                    // the server's value.
                                    dataManager.setCoin(model.getCoin());
                                    building.setBuildingTypeId(model.getBuildingTypeId());
                                }
                            }
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new YFAutoDisposeSingleObserver<Response<BalanceModel>>() {
                        @Override
                        public void onSuccess(Response<BalanceModel> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful()) {
                                BalanceModel model = response.body();
                                if (model != null) {
                                    try {
                                        onRerolled.accept(BuildingTypes.INSTANCE.getBuildingType(model.getBuildingTypeId()));
                                    } catch (Throwable ignored) {
                                    }
                                    dismiss();
                                }
                            } else {
                                // Same status handling as the free branch: 402 shows the coin
                                // message and anything else the generic one.
                                if (response.code() == 402) {
                                    showErrorAlert(-1, R.string.fail_message_no_enough_coin);
                                } else {
                                    showErrorAlert(-1, R.string.fail_message_unknown);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Same recovery as the free branch: hide progress, re-enable, report.
                            progressDialog.dismiss();
                            enabledState.setValue(true);
                            RetrofitConfig.showError(getContext(), e);
                        }
                    });
        }
    }

    /**
     * Writes to binding, so it depends on onViewCreated having inflated the view before
     * registering with ThemeManager.
     */
    private Consumer<Theme> themeConsumer = new Consumer<Theme>() {
        @Override
        public void accept(Theme theme) {
            binding.llRerollContainer.setBackgroundResource(theme.getDialogBackgroundRes());
            binding.tvRerollTitle.setTextColor(theme.getTextColor());
            binding.tvPayLeft.setTextColor(theme.getTextColor());
            binding.tvPayRight.setTextColor(theme.getTextColor());
            applyThemeToButton(binding.btnCancel, theme);
            applyThemeToButton(binding.btnRollReset, theme);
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
     * Re-enables the button first, so a retry stays possible even when no activity is attached and
     * the alert is skipped.
     */
    private void showErrorAlert(int image, int message) {
        enabledState.setValue(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new YFAlertDialog(activity, image, message).show(activity);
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
        binding = DialogRerollBinding.inflate(inflater);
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
        // The current type, looked up from the building's id, is shown as the before image.
        BuildingType buildingType = BuildingTypes.INSTANCE.getBuildingType(building.getBuildingTypeId());

        BitmapLoader.loadImage(binding.prevImage, buildingType.getImageUri(getContext()), null,
                new Point(80 * YFMath.screenSize().x / 375, 100 * YFMath.screenSize().y / 667), null);
        // The after image is a fixed icon, lottery or random according to isLottery, because the
        // new type comes only from the server's answer.
        BitmapLoader.loadImage(binding.nextImage,
                UriUtil.getUriForResourceId(isLottery ? R.drawable.lottery_building_icon : R.drawable.random_building_icon),
                null,
                new Point(80 * YFMath.screenSize().x / 375, 100 * YFMath.screenSize().y / 667), null);
        TextStyle.applyTextViewStyle(getContext(), binding.tvRerollTitle, YFFonts.REGULAR, 22);
        TextStyle.applyTextViewStyle(getContext(), binding.tvPayRight, YFFonts.REGULAR, 22);
        TextStyle.applyTextViewStyle(getContext(), binding.tvPayLeft, YFFonts.REGULAR, 14);
        // A free reroll shows a price of 0 whatever rerollCost is. The balance text is filled
        // once, here, from the data manager.
        binding.tvPayRight.setText(String.valueOf(freeReroll ? 0 : rerollCost));
        binding.tvPayLeft.setText(getContext().getString(R.string.assign_building_coin_balance_description,
                dataManager.getCoin()));


        // Runs on each enabledState change. The button has full opacity only when it is enabled
        // and the reroll is free or affordable, and half opacity otherwise. Example: with cost 50,
        // balance 30 and not free, the button shows 0.5 even while enabled.
        disposables.add(enabledState.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (enabledState.getValue()) {
                    if (freeReroll || dataManager.getCoin() >= rerollCost) {
                        binding.btnRollReset.setAlpha(1f);
                    } else {
                        binding.btnRollReset.setAlpha(0.5f);
                    }
                } else {
                    binding.btnRollReset.setAlpha(0.5f);
                }
            }
        }));

        disposables.add(RxView.clicks(binding.btnCancel)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> dismiss()));

        // The filter repeats the affordability check and requires enabledState to be true. Taps
        // are dropped while a reroll is in flight or while coins are short, since the alpha change
        // alone does not block them.
        disposables.add(RxView.clicks(binding.btnRollReset)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter(unit -> {
                    return (freeReroll || dataManager.getCoin() >= rerollCost) && enabledState.getValue();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // Disabling before starting makes further taps fail the filter until a failure
                    // path sets enabledState back to true.
                    enabledState.setValue(false);
                    startReroll();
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
