/*
 * Shows the ticket count and enables the use button only when at least one ticket is held. Tapping
 * it disables the button and requests an order with gid 0. A successful response moves on to
 * syncAndNotify, an unsuccessful one replaces the description with a failure message, and a
 * network error re-enables the button. syncAndNotify is shared with AssignNextDialog: after the
 * user data is synced it dismisses the calling dialog and passes the next-building gid to the
 * listener, and after a failed sync it only dismisses.
 */
package fensalix.sleep.activities.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.databinding.DialogLotteryBinding;
import fensalix.sleep.models.BuildingTypeOrder;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Spends a ticket on a lottery order: the server draws the next building. Once the order is taken
 * and the user data synced, the listener gets the new next-building gid and the dialog closes.
 */
public class LotteryDialog extends STDialogOld {
    /**
     * Fetched once when the dialog object is built, and read again in onViewCreated for the ticket
     * count.
     */
    private final SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    private final Consumer<Integer> orderChangedListener;
    /**
     * Kept after onCreateView because the click and request callbacks update its views later.
     */
    private DialogLotteryBinding binding;

    /** The system re-creates a shown dialog with this; it closes with the next-building dialog that holds it. */
    public LotteryDialog() {
        this(null, null);
    }

    public LotteryDialog(Context context, Consumer<Integer> orderChangedListener) {
        this.orderChangedListener = orderChangedListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogLotteryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvTitle.setText(R.string.main_lottery_title);
        binding.tvDescription.setText(R.string.main_lottery_description);
        // Formatted with the default locale so the digits follow the user's locale.
        binding.tvTicketStorage.setText(String.format(Locale.getDefault(), "%d", suDataManager.getTicket()));
        binding.btnUse.setButtonText(getString(R.string.main_lottery_use));
        binding.btnCancel.setButtonText(getString(R.string.cancel));
        // With no tickets the use button starts disabled, so no lottery request can be sent.
        binding.btnUse.setEnabled(suDataManager.getTicket() > 0);
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        binding.btnUse.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Disabled at once so repeated taps cannot send a second order while one is
                // pending.
                binding.btnUse.setEnabled(false);
                // A gid of 0 asks for a lottery order, paid with a ticket.
                BuildingTypeNao.createBuildingTypeOrder(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new YFAutoDisposeSingleObserver<Response<BuildingTypeOrder>>() {
                            @Override public void onSuccess(Response<BuildingTypeOrder> response) {
                                if (!response.isSuccessful()) {
                                    // The button stays disabled here, so after a refused order
                                    // only cancel remains.
                                    binding.tvDescription.setText(R.string.fail_message_unknown);
                                    return;
                                }
                                syncAndNotify(LotteryDialog.this, orderChangedListener);
                            }

                            @Override public void onError(Throwable e) {
                                // A failed request (no response) enables the button again so the
                                // user can retry.
                                binding.btnUse.setEnabled(true);
                            }
                        });
            }
        });
    }

    /**
     * Pulls the new order from the server, then hands its gid to the listener and closes, on the
     * main thread (the sync ends on the thread of its last request).
     */
    static void syncAndNotify(final STDialogOld dialog, final Consumer<Integer> listener) {
        SyncManager.sync(new Consumer<Unit>() {
            @Override public void accept(Unit unit) {
                // scheduleDirect posts the runnable to the main looper without a subscription to
                // keep.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override public void run() {
                        // The dialog is dismissed before the listener runs, and the gid is read
                        // only now, so the listener sees the synced next building.
                        dialog.dismiss();
                        try {
                            listener.accept(CoreDataManager.getSuDataManager().getNextBuildingGid());
                        } catch (Throwable e) {
                            // Consumer.accept declares Throwable; RxJava 3's propagate rethrows
                            // unchecked throwables as they are and wraps checked ones in a
                            // RuntimeException for the Runnable.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override public void run() {
                        // On a failed sync the dialog still closes, but the listener is not
                        // called.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @NotNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        return new Pair<>(300, 320);
    }
}
