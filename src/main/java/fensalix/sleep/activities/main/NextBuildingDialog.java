/*
 * Shows the user's next building and ticket count, and lets them cancel the booked order, open a
 * lottery dialog or open an assign dialog. What the views show comes from the shared
 * SUDataManager: the next building gid, the order type, the order id and the ticket count. Child
 * dialogs receive orderChangedListener, which re-reads that state into the views and then calls
 * the caller's callback; the cancel flow ends the same way after its network delete. Signed-out
 * users get the sign-in dialog instead of any of these actions. Theme changes arrive through
 * ThemeManager, which registers the dialog at the end of onViewCreated and unregisters it in
 * dismiss.
 */
package fensalix.sleep.activities.main;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.setting.SettingOptionManager;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.databinding.DialogNextbuildingBinding;
import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.NextBuildingModel;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.SignInUpTool;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.theme.DayTheme;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Implements Themed so ThemeManager can push theme changes through getThemeConsumer. The slide
 * sound plays on both show and dismiss.
 */
public class NextBuildingDialog extends STDialogOld implements Themed {
    private DialogNextbuildingBinding binding;
    /**
     * Fetched once when the dialog is created, then read for the user id, tickets and order state,
     * and written by the cancel request.
     */
    private SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    /**
     * Collects the four click subscriptions that onViewCreated makes.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Passed to LotteryDialog and AssignNextDialog and ignores the building id it is given. It
     * re-reads the tickets and the order from SUDataManager, so whatever the child dialog stored
     * there shows up here.
     */
    private Consumer<Integer> orderChangedListener = new Consumer<Integer>() {
        @Override
        public void accept(Integer buildingId) {
            //更新票數
            updateTicketViews();
            //更新icon
            updateBuildingIcon(ThemeManager.INSTANCE.getCurrentTheme());
            // A throwable from the caller's callback is caught here, so it does not propagate back
            // into the child dialog that reported the change.
            try {
                resultCallback.accept(Unit.INSTANCE);
            } catch (Throwable e) {
            }
        }
    };
    /**
     * Built only by the two-argument constructor. It is shown while the cancel request is in
     * flight and hidden on both success and error.
     */
    private ACProgressFlower progressIndicator;
    /** The system re-creates a shown dialog with this; without what it was given, it closes. */
    public NextBuildingDialog() {
    }

    /**
     * Each construction logs one navigation event. The context is used only to build the progress
     * spinner.
     */
    public NextBuildingDialog(Context context, Consumer<Unit> callback) {
        resultCallback = callback;
        FIRAnalytics.logNavigation(CustomNavigation.nextBuilding);
        progressIndicator = new ACProgressFlower.Builder(context).direction(100).themeColor(-1).build();
    }

    /**
     * Called after every order change from a child dialog and after every completed cancel
     * request, whatever its status code. The no-argument constructor leaves it unset.
     */
    private Consumer<Unit> resultCallback;

    /**
     * Picks one of three looks. If gid > 0 and the order type is lottery, it shows the lottery
     * icon and text. If gid > 0 with any other order type, it shows that building type's image and
     * the assign text. If gid <= 0 (for example -1 after a cancel), it shows the random icon. The
     * theme matters only in that last case: DayTheme gets the light icon and every other theme the
     * dark one.
     */
    private void updateBuildingIcon(Theme theme) {
        SUDataManager manager = CoreDataManager.getSuDataManager();
        int buildingId = manager.getNextBuildingGid();
        // A positive gid means a building is booked; the cancel flow writes -1, which lands in the
        // random branch.
        if (buildingId > 0) {
            if (manager.getNextOrderType() == NextBuildingModel.OrderType.lottery) {
                BitmapLoader.loadImage(binding.imageBuilding, UriUtil.getUriForResourceId(R.drawable.lottery_building_icon));
                binding.tvDescription.setText(R.string.next_building_description_lottery);
            }
            else {
                BuildingType type = BuildingTypes.INSTANCE.getBuildingType(buildingId);
                BitmapLoader.loadImage(binding.imageBuilding, type.getImageUri(getContext()));
                binding.tvDescription.setText(R.string.next_building_description_assign);
            }
        }
        else {
            if (theme instanceof DayTheme) {
                BitmapLoader.loadImage(binding.imageBuilding, UriUtil.getUriForResourceId(R.drawable.random_building_icon));
            }
            else {
                BitmapLoader.loadImage(binding.imageBuilding, UriUtil.getUriForResourceId(R.drawable.random_building_icon_dark));
            }
            binding.tvDescription.setText(R.string.next_building_description);
        }
    }

    /**
     * The cancel link appears only while a building is booked. The ticket badge shows the count
     * padded by two spaces on each side, and it is hidden when the count is zero or less.
     */
    private void updateTicketViews() {
        binding.tvCancel.setVisibility(suDataManager.getNextBuildingGid() > 0 ? View.VISIBLE : View.GONE);

        binding.tvNextBuildingTicketCount.setText(String.format(Locale.getDefault(), "  %d  ", suDataManager.getTicket()));
        binding.tvNextBuildingTicketCount.setVisibility(suDataManager.getTicket() > 0 ? View.VISIBLE : View.GONE);
        // Measured with no size limit so that getMeasuredHeight reflects the text before the
        // corner radius is computed.
        binding.tvNextBuildingTicketCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Posted to the main looper so it runs after the current work on that thread. A radius of
        // half the measured height gives fully round ends, e.g. height 40 gives radius 20. This
        // cast requires the container's background to be a GradientDrawable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GradientDrawable drawable = (GradientDrawable) binding.flTicketContainer.getBackground();
                drawable.setCornerRadius(binding.tvNextBuildingTicketCount.getMeasuredHeight() / 2f);
            }
        });
    }

    /**
     * Once the dialog is detached, getActivity returns null and the alert is skipped.
     */
    private void showErrorAlert(int messageId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new YFAlertDialog(activity, -1, messageId).show(activity);
        }
    }

    /**
     * Unregistering here pairs with the register call at the end of onViewCreated. After dismiss,
     * the theme listener no longer touches the binding.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        SoundPlayer.play(SoundPlayer.Sound.dialogSlide);
        ThemeManager.INSTANCE.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view helper in this class reads binding, so none of them may run before this
        // assignment.
        binding = DialogNextbuildingBinding.inflate(inflater);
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
        binding.tvCancel.setPaintFlags(binding.tvCancel.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        // A single YFTouchListener instance is shared by all four tappable views.
        YFTouchListener l = new YFTouchListener();
        binding.imageBackground.setOnTouchListener(l);
        binding.imageGift.setOnTouchListener(l);
        binding.imageArrow.setOnTouchListener(l);
        binding.tvCancel.setOnTouchListener(l);

        // Fills the views from the current data and theme before any clicks or theme events can
        // arrive.
        updateTicketViews();
        ThemeManager themeManager = ThemeManager.INSTANCE;
        updateBuildingIcon(themeManager.getCurrentTheme());

        // throttleFirst keeps only the first tap in each 100 ms window, so a quick double tap
        // sends a single delete request. A user id > 0 is treated as signed in.
        disposables.add(RxView.clicks(binding.tvCancel).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit o) throws Exception {
                if (suDataManager.getUserId() > 0) {
                    progressIndicator.show();
                    // The request deletes the stored order id. The map step runs before observeOn,
                    // so the data store is updated before the UI callback reads it.
                    BuildingTypeNao.deleteBuildingTypeOrder(suDataManager.getNextBuildingOrderId())
                            .map(new Function<Response<BalanceModel>, Response<BalanceModel>>() {
                                @Override
                                public Response<BalanceModel> apply(Response<BalanceModel> response) {
                                    // A successful response with a body takes the coin and ticket
                                    // values from the returned balance and clears both order ids
                                    // to -1. A 404 clears the order ids but leaves the coin and
                                    // ticket values untouched. Any other status leaves the stored
                                    // data unchanged.
                                    if (response.isSuccessful()) {
                                        BalanceModel model = response.body();
                                        if (model != null) {
                                            suDataManager.setCoin(model.getCoin());
                                            suDataManager.setTicket(model.getTicket());
                                            suDataManager.setNextBuildingOrderId(-1);
                                            suDataManager.setNextBuildingGid(-1);
                                        }
                                    }
                                    else if (response.code() == 404) {
                                        suDataManager.setNextBuildingGid(-1);
                                        suDataManager.setNextBuildingOrderId(-1);
                                    }
                                    return response;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new YFAutoDisposeSingleObserver<Response<BalanceModel>>() {
                                @Override
                                public void onSuccess(Response<BalanceModel> balanceModelResponse) {
                                    //關閉提示
                                    progressIndicator.dismiss();
                                    // Views refresh on success or 404, and clearing the ids to -1
                                    // hides the cancel link and switches to the random icon. A 403
                                    // shows the authentication alert and any other code shows the
                                    // generic one. A success with a null body still refreshes, but
                                    // with unchanged data.
                                    if (balanceModelResponse.isSuccessful() || balanceModelResponse.code() == 404) {
                                        //更新票劵
                                        updateTicketViews();
                                        //更新形象
                                        updateBuildingIcon(ThemeManager.INSTANCE.getCurrentTheme());
                                    }
                                    else if (balanceModelResponse.code() == 403) {
                                        showErrorAlert(R.string.fail_message_authenticate);
                                    }
                                    else {
                                        showErrorAlert(R.string.fail_message_unknown);
                                    }
                                    try {
                                        resultCallback.accept(Unit.INSTANCE);
                                    } catch (Throwable e) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressIndicator.dismiss();
                                }
                            });
                }
                else {
                    // A signed-out user gets the sign-in dialog with a no-op callback. This dialog
                    // then closes unless SettingOptionManager says to keep it.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        SignInUpTool.INSTANCE.showSignInDialog(activity, activity.getSupportFragmentManager(), true, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {

                            }
                        }, null);
                    }
                    if (!SettingOptionManager.shouldKeepDialog()) {
                        dismiss();
                    }
                }
            }
        }));
        // Tapping the background image only closes the dialog.
        disposables.add(RxView.clicks(binding.imageBackground).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit o) throws Exception {
                dismiss();
            }
        }));
        // A signed-out user gets the sign-in prompt. Here the keep-dialog check sits inside the
        // activity null check, so with no activity the dialog stays open.
        disposables.add(RxView.clicks(binding.imageGift).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit o) throws Exception {
                if (CoreDataManager.getSuDataManager().getUserId() <= 0) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        SignInUpTool.INSTANCE.showSignInDialog(activity, activity.getSupportFragmentManager(), true, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {

                            }
                        }, null);
                        if (!SettingOptionManager.shouldKeepDialog()) {
                            dismiss();
                        }
                    }
                }
                else {
                    // Shown through the child fragment manager, so the lottery dialog is tied to
                    // this dialog's lifecycle. Its order changes come back through
                    // orderChangedListener.
                    LotteryDialog lotteryDialog = new LotteryDialog(getContext(), orderChangedListener);
                    lotteryDialog.show(getChildFragmentManager(), "lottery_dialog");
                }
            }
        }));
        disposables.add(RxView.clicks(binding.imageArrow).throttleFirst(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Exception {
                // Follows the same sign-in rule as the cancel handler, including dismissing even
                // when no activity is attached.
                if (CoreDataManager.getSuDataManager().getUserId() <= 0) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        SignInUpTool.INSTANCE.showSignInDialog(activity, activity.getSupportFragmentManager(), true, new Consumer<Unit>() {
                            @Override
                            public void accept(Unit unit) {

                            }
                        }, null);
                    }
                    if (!SettingOptionManager.shouldKeepDialog()) {
                        dismiss();
                    }
                }
                else {
                    // Like the lottery dialog, it is a child fragment and reports its changes
                    // through orderChangedListener.
                    AssignNextDialog assignNextDialog = new AssignNextDialog(getContext(), orderChangedListener);
                    assignNextDialog.show(getChildFragmentManager(), "assign_next_dialog");
                }
            }
        }));
        // Registered last, after the binding is filled, because themeListener writes to the
        // binding.
        themeManager.register(this);

    }

    @Override
    public void show(@NotNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        SoundPlayer.play(SoundPlayer.Sound.dialogSlide);
    }

    @NotNull
    @Override
    public Consumer<Theme> getThemeConsumer() {
        return themeListener;
    }

    /**
     * Recolors the container, the texts and the three icons. It then re-runs updateBuildingIcon
     * with the new theme, so the random icon switches between its light and dark versions.
     */
    private Consumer<Theme> themeListener = new Consumer<Theme>() {
        @Override
        public void accept(Theme theme) throws Exception {
            binding.llNextBuildingContainer.setBackgroundResource(theme.getDialogBackgroundRes());
            binding.tvNextBuildingTitle.setTextColor(theme.getTextColor());
            binding.tvDescription.setTextColor(theme.getTextColor());
            binding.tvCancel.setTextColor(theme.getTextColor());
            binding.imageBackground.setColorFilter(theme.getIconColor());
            binding.imageGift.setColorFilter(theme.getIconColor());
            binding.imageArrow.setColorFilter(theme.getIconColor());
            updateBuildingIcon(theme);
        }
    };

    @NotNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        // A fixed dialog size passed to the STDialogOld base: 300 first and 320 second.
        return new Pair<>(300, 320);
    }
}
