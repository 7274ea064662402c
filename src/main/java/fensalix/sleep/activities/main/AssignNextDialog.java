/*
 * Builds its list in code: a scroll view holding one square image per unlocked building type,
 * where tapping an image calls order() with that type's gid. order() sends the order request and
 * ignores further taps while one is in flight. On a successful response it hands over to
 * LotteryDialog.syncAndNotify, which syncs, dismisses the dialog and notifies the listener. A
 * failed or errored request only clears the guard, so another type can be tapped.
 */
package fensalix.sleep.activities.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingTypeOrder;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Lists the unlocked building types; tapping one orders it (paid in coins) as the next building.
 * Once the order is taken and the user data synced, the listener gets its gid and the dialog
 * closes.
 */
public class AssignNextDialog extends STDialogOld {
    private final Consumer<Integer> orderChangedListener;
    /**
     * True from the first tap until the request fails; after a success it stays set, since the
     * dialog is about to close.
     */
    private boolean ordering;

    /** The system re-creates a shown dialog with this; it closes with the next-building dialog that holds it. */
    public AssignNextDialog() {
        this(null, null);
    }

    public AssignNextDialog(Context context, Consumer<Integer> orderChangedListener) {
        this.orderChangedListener = orderChangedListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        for (final BuildingType type : BuildingTypes.INSTANCE.getBuildingTypes()) {
            if (!type.isUnlocked()) continue;
            SimpleDraweeView image = new SimpleDraweeView(context);
            // The width matches the list, so an aspect ratio of 1 makes each image a square as
            // tall as it is wide.
            image.setAspectRatio(1f);
            image.setImageURI(type.getImageUri(context));
            image.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    order(type.getGid());
                }
            });
            list.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return scroll;
    }

    private void order(int gid) {
        // Drops taps that arrive while an order is pending, so only one request is in flight at a
        // time.
        if (ordering) return;
        ordering = true;
        // Results are observed on the main thread, where the guard and the dialog are touched.
        BuildingTypeNao.createBuildingTypeOrder(gid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YFAutoDisposeSingleObserver<Response<BuildingTypeOrder>>() {
                    @Override public void onSuccess(Response<BuildingTypeOrder> response) {
                        // isSuccessful means an HTTP status from 200 to 299; any other status
                        // leaves the order untaken and lets the user tap again.
                        if (response.isSuccessful()) {
                            LotteryDialog.syncAndNotify(AssignNextDialog.this, orderChangedListener);
                        } else {
                            ordering = false;
                        }
                    }

                    @Override public void onError(Throwable e) {
                        ordering = false;
                    }
                });
    }

    @NotNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        // The dialog's size pair, taller than LotteryDialog's (300, 320) to make room for the
        // list.
        return new Pair<>(300, 420);
    }
}
