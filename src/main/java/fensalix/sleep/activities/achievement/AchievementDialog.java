/*
 * Shows one achievement in a dialog built in code: a title looked up by the achievement's id, a
 * progress line and one button. The button's role is fixed when the dialog is created. If the
 * status reads unlocked, the button sends a claim through AchievementNao and handles the result on
 * the main thread. Otherwise it only closes the dialog. Only a successful HTTP response closes the
 * dialog and then runs onClaimed; an unsuccessful response or an error leaves the dialog open with
 * the button enabled again.
 */
package fensalix.sleep.activities.achievement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import retrofit2.Response;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.network.AchievementNao;

/**
 * One achievement: its title, progress and status. An unlocked one can be claimed here; once the
 * server has taken the claim, onClaimed runs and the dialog closes. Otherwise the button closes it.
 */
public class AchievementDialog extends Dialog {
    private final Achievement achievement;
    /**
     * May be null; it is checked before it is called, so a dialog without it simply closes after a
     * successful claim.
     */
    private final Action1<Void> onClaimed;

    public AchievementDialog(Context context, Achievement achievement, Action1<Void> onClaimed) {
        super(context);
        this.achievement = achievement;
        this.onClaimed = onClaimed;
    }

    public int getAchievementId() {
        return achievement.getId();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        // Looks up, at run time, a string resource named from the id, e.g. achievement_7_title for
        // id 7. getIdentifier returns 0 when there is no such resource, and the title then falls
        // back to the generic format filled with the id.
        int titleRes = context.getResources().getIdentifier("achievement_" + achievement.getId() + "_title",
                "string", context.getPackageName());
        title.setText(titleRes != 0 ? context.getString(titleRes)
                : context.getString(R.string.main_achievement_title, achievement.getId()));
        root.addView(title);
        TextView progress = new TextView(context);
        progress.setText(String.format(Locale.getDefault(), "%d / %d", achievement.getProgress(), achievement.getGoal()));
        root.addView(progress);

        // Compares the status by name with the enum's unlocked, ignoring case, so "UNLOCKED" also
        // counts. A null status, like locked or claimed, gives a button that only closes the
        // dialog.
        final boolean unlocked = achievement.getStatus() != null
                && achievement.getStatus().equalsIgnoreCase(AchievementStatus.unlocked.name());
        final Button button = new Button(context);
        button.setText(unlocked ? R.string.main_achievement_claim : R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!unlocked) {
                    dismiss();
                    return;
                }
                // Stays disabled while the claim is in flight, so a second tap cannot send a
                // second claim; both outcomes below enable it again.
                button.setEnabled(false);
                AchievementNao.claimAchievement(achievement.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Response<Void>>() {
                            @Override public void onSubscribe(Disposable d) {
                            }

                            @Override public void onSuccess(Response<Void> response) {
                                button.setEnabled(true);
                                // A response outside the 2xx range counts as a failure, and the
                                // dialog stays open for another try; on success the dialog is
                                // dismissed before the callback runs.
                                if (response.isSuccessful()) {
                                    dismiss();
                                    if (onClaimed != null) onClaimed.call(null);
                                }
                            }

                            @Override public void onError(Throwable e) {
                                button.setEnabled(true);
                            }
                        });
            }
        });
        root.addView(button);
        setContentView(root);
    }
}
