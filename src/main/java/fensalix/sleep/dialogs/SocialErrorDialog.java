package fensalix.sleep.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import fensalix.sleep.R;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Error dialog of the circle screens: a title, a picture, a message and an OK button. The dismiss
 * action runs whenever the dialog goes away (OK, back or outside touch).
 */
public class SocialErrorDialog extends STDialogOld {

    private final int titleRes;
    private final int imageRes;
    private final int messageRes;
    private final Consumer<Void> dismissAction;

    /** The system re-creates a shown dialog with this; without what it was given, it closes. */
    public SocialErrorDialog() {
        this(0, 0, 0, null);
    }

    public SocialErrorDialog(int titleRes, int imageRes, int messageRes, Consumer<Void> dismissAction) {
        super();
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.messageRes = messageRes;
        this.dismissAction = dismissAction;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_social_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-created by the system without what it was given: the dialog closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        TextView title = view.findViewById(R.id.socialerror_title);
        TextView message = view.findViewById(R.id.socialerror_message);
        TextView okButton = view.findViewById(R.id.socialerror_okbutton);
        ((ImageView) view.findViewById(R.id.socialerror_image)).setImageResource(imageRes);
        title.setText(titleRes);
        message.setText(messageRes);
        okButton.setOnClickListener(v -> dismiss());

        Theme theme = ThemeManager.getTheme();
        view.setBackgroundResource(theme.getDialogBackgroundRes());
        title.setTextColor(theme.getDialogTextColor());
        message.setTextColor(theme.getDialogTextColor());
        okButton.setTextColor(theme.getDialogTextColor());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissAction != null) {
            try {
                dismissAction.accept(null);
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
