package fensalix.sleep.dialogs.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import fensalix.sleep.R;
import fensalix.sleep.databinding.DialogCircleWonderBuiltBinding;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Tells the circle that its wonder is built. The button closes it; the dismiss action runs whenever
 * it goes away.
 */
public class CircleWonderBuiltDialog extends STDialogOld {

    private Consumer<Void> onDismiss;

    public void setOnDismiss(Consumer<Void> onDismiss) {
        this.onDismiss = onDismiss;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogCircleWonderBuiltBinding binding = DialogCircleWonderBuiltBinding.inflate(inflater);
        Theme theme = ThemeManager.getTheme();
        binding.getRoot().setBackgroundResource(theme.getDialogBackgroundRes());
        binding.circlewonderbuiltdialogTitle.setText(R.string.walk_wonder_built_title);
        binding.circlewonderbuiltdialogTitle.setTextColor(theme.getDialogTextColor());
        binding.circlewonderbuiltdialogContent.setText(R.string.walk_wonder_built_content);
        binding.circlewonderbuiltdialogContent.setTextColor(theme.getDialogTextColor());
        binding.circlewonderbuiltdialogViewbutton.setButtonText(getString(R.string.confirm));
        binding.circlewonderbuiltdialogViewbutton.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismiss != null) {
            try {
                onDismiss.accept(null);
            } catch (Throwable ignored) {
            }
        }
    }

    @NonNull
    @Override
    public Pair<Integer, Integer> getDialogSize() {
        return new Pair<>(300, 320);
    }
}
