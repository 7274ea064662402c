/*
 * Collects an alert's texts, button labels and actions at construction, and builds the platform
 * AlertDialog only when show() runs, keeping it for isShowing, dismiss and getDialog. Every public
 * constructor turns resource ids into text through text() and its RxJava 1 or RxJava 3 callbacks
 * into plain Runnables through the run() overloads. It then hands everything to the one private
 * constructor, so show() deals with a single callback type. Whether a cancel action was given
 * decides both whether a cancel button appears and whether back or an outside tap may close the
 * alert.
 */
package fensalix.sleep.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Unit;
import rx.functions.Action1;

/**
 * The app's alert: an optional title, a message, a confirm button and, when a cancel action is
 * given, a cancel button. Title and message are string resources (-1 or View.NO_ID for none) or
 * strings (null for none). The actions are RxJava-1 Action1<Void> (older screens) or
 * Consumer<Unit> (newer ones).
 */
public class YFAlertDialog {

    private final Context context;
    private final CharSequence title;
    private final CharSequence message;
    private final int confirmTextRes;
    private final int cancelTextRes;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    /**
     * Null until show() runs; each show() stores the newly built dialog here.
     */
    private AlertDialog dialog;

    public YFAlertDialog(Context context, int titleRes, int messageRes) {
        this(context, text(context, titleRes), text(context, messageRes), -1, -1, null, null);
    }

    public YFAlertDialog(Context context, String title, String message) {
        this(context, title, message, -1, -1, null, null);
    }

    public YFAlertDialog(Context context, int titleRes, int messageRes, Action1<Void> onConfirm, Action1<Void> onCancel) {
        this(context, text(context, titleRes), text(context, messageRes), -1, -1, run(onConfirm), run(onCancel));
    }

    public YFAlertDialog(Context context, String title, String message, Action1<Void> onConfirm, Action1<Void> onCancel) {
        this(context, title, message, -1, -1, run(onConfirm), run(onCancel));
    }

    public YFAlertDialog(Context context, int titleRes, int messageRes, int confirmTextRes, Action1<Void> onConfirm, Action1<Void> onCancel) {
        this(context, text(context, titleRes), text(context, messageRes), confirmTextRes, -1, run(onConfirm), run(onCancel));
    }

    public YFAlertDialog(Context context, int titleRes, int messageRes, Consumer<Unit> onConfirm, Consumer<Unit> onCancel) {
        this(context, text(context, titleRes), text(context, messageRes), -1, -1, run(onConfirm), run(onCancel));
    }

    public YFAlertDialog(Context context, int titleRes, int messageRes, int confirmTextRes, Consumer<Unit> onConfirm, Consumer<Unit> onCancel) {
        this(context, text(context, titleRes), text(context, messageRes), confirmTextRes, -1, run(onConfirm), run(onCancel));
    }

    public YFAlertDialog(Context context, int titleRes, int messageRes, int confirmTextRes, int cancelTextRes, Consumer<Unit> onConfirm, Consumer<Unit> onCancel) {
        this(context, text(context, titleRes), text(context, messageRes), confirmTextRes, cancelTextRes, run(onConfirm), run(onCancel));
    }

    /**
     * A value of -1 for either button label means the default, since show() falls back to the
     * platform OK or Cancel text for any value that is not positive.
     */
    private YFAlertDialog(Context context, CharSequence title, CharSequence message, int confirmTextRes, int cancelTextRes, Runnable onConfirm, Runnable onCancel) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    public void show() {
        // With a cancel action the alert is not cancelable, so back and an outside tap do nothing
        // and the user must pick a button; without one it also closes those ways, running no
        // action.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(onCancel == null)
                .setPositiveButton(confirmTextRes > 0 ? confirmTextRes : android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Builder buttons close the dialog by themselves after this listener, so
                        // only the action is run here; a null confirm action leaves the button as
                        // a plain close.
                        if (onConfirm != null) onConfirm.run();
                    }
                });
        if (title != null) builder.setTitle(title);
        // The cancel button exists only with a cancel action, so onCancel is non-null inside its
        // listener.
        if (onCancel != null) {
            builder.setNegativeButton(cancelTextRes > 0 ? cancelTextRes : android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onCancel.run();
                }
            });
        }
        dialog = builder.show();
    }

    /** Shows the alert unless the Activity is already closing. */
    public void show(Activity activity) {
        if (!activity.isFinishing()) show();
    }

    public boolean isShowing(Activity activity) {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /** The shown alert; null before show(). */
    public AlertDialog getDialog() {
        return dialog;
    }

    private static CharSequence text(Context context, int res) {
        // Resource id 0, -1 (View.NO_ID) or any other non-positive value yields null, which show()
        // reads as no title.
        return res > 0 ? context.getText(res) : null;
    }

    private static Runnable run(final Action1<Void> action) {
        if (action == null) return null;
        return new Runnable() {
            @Override
            public void run() {
                // Void has no instances, so the RxJava 1 action is called with null.
                action.call(null);
            }
        };
    }

    private static Runnable run(final Consumer<Unit> consumer) {
        if (consumer == null) return null;
        return new Runnable() {
            @Override
            public void run() {
                // Consumer.accept declares Throwable, which a Runnable cannot throw; RxJava 1's
                // Exceptions.propagate rethrows runtime exceptions and errors as they are and
                // wraps any other throwable in a RuntimeException.
                try {
                    consumer.accept(Unit.INSTANCE);
                } catch (Throwable e) {
                    // propagate itself throws; the throw statement lets the compiler see that this
                    // path ends.
                    throw rx.exceptions.Exceptions.propagate(e);
                }
            }
        };
    }
}
