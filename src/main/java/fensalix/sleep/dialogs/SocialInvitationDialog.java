package fensalix.sleep.dialogs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import fensalix.sleep.R;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.utils.stuikit.core.dialog.legacy.STDialogOld;

/**
 * Tells the user that someone invited them to a circle: the inviter's avatar and name and the
 * circle's title, with an OK button. The dismiss action runs whenever the dialog goes away.
 */
public class SocialInvitationDialog extends STDialogOld {

    private final String circleTitle;
    private final String inviterName;
    private final String inviterAvatar;
    private final Consumer<Void> dismissAction;

    public SocialInvitationDialog(String circleTitle, String inviterName, String inviterAvatar, Consumer<Void> dismissAction) {
        super();
        this.circleTitle = circleTitle;
        this.inviterName = inviterName;
        this.inviterAvatar = inviterAvatar;
        this.dismissAction = dismissAction;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_social_invitation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.socialinvitation_title);
        TextView message = view.findViewById(R.id.socialinvitation_message);
        TextView okButton = view.findViewById(R.id.socialinvitation_okbutton);
        SimpleDraweeView avatar = view.findViewById(R.id.socialinvitation_avatar);
        if (inviterAvatar != null) avatar.setImageURI(Uri.parse(inviterAvatar));
        message.setText(getString(R.string.walk_invitation_message, inviterName, circleTitle));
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
