/*
 * Shows a reply editor in a dialog and hands the typed text to a caller-supplied action when the
 * send icon is tapped. onCreate loads the layout and makes the window background transparent, then
 * setupUIComponents sizes and rounds the card against the screen, styles the field from the
 * YFFBConfig singleton, and wires text changes and send clicks through RxBinding. Two touch paths
 * share the focus logic: the card's own listener handles taps on the card, and onTouchEvent
 * handles touches no view consumed. YFFBConfig.create must have run before the dialog is shown,
 * because styling reads getInstance().
 */
package fensalix.utils.activities.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import fensalix.utils.R;
import fensalix.utils.tools.TextStyle;
import fensalix.utils.tools.YFScreen;

public class ReplyDialog extends Dialog {

    private static final String TAG = "ReplyDialog";

    // UI Component
    private LinearLayout touchInterceptor;
    private EditText newReply;
    private ImageView sendImage;

    // UI Bitmap
    private Bitmap send_bitmap;

    // Helper
    private Context appContext;
    /**
     * Receives the reply text once per dialog, after dismiss() has been requested for the same
     * click.
     */
    private Action1<String> send_pressed;

    /**
     * The context is kept only as appContext; sendAction is subscribed to the click stream during
     * onCreate, not here.
     */
    public ReplyDialog(Context context, int theme, Action1<String> sendAction) {
        super(context, theme);
        this.appContext = context;
        this.send_pressed = sendAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reply);

        // A transparent window background leaves only the card's own rounded drawable visible.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.dialog_amin_style);
        }

        setupUIComponents();
        setupUIBitmap();

        // Taps on the card outside the focused field hide the keyboard and move focus to the card.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if(newReply.isFocused()) {
                    Rect outRect = new Rect();
                    newReply.getGlobalVisibleRect(outRect);
                    if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        newReply.clearFocus();
                        touchInterceptor.requestFocus();
                    }
                }

                // Returning true consumes every touch on the card, so those touches never reach
                // onTouchEvent and can never dismiss the dialog.
                return true;
            }
        });
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. While the field is focused, the first outside tap only
        // closes the keyboard. A second tap, once nothing is focused, dismisses.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(newReply.isFocused()) {
                Rect outRect = new Rect();
                newReply.getGlobalVisibleRect(outRect);
                if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newReply.getWindowToken(), 0);
                    newReply.clearFocus();
                    touchInterceptor.requestFocus();
                }
            } else {
                dismiss();
            }
        }

        return super.onTouchEvent(event);
    }

    // MARK: Private function
    private void setupUIComponents() {
        // The layout must contain these three ids, and the root's background must be a
        // GradientDrawable for the corner cast below.
        touchInterceptor = (LinearLayout) findViewById(R.id.dialog_reply_rootview);
        newReply = (EditText) findViewById(R.id.dialog_reply_edittext);
        sendImage = (ImageView) findViewById(R.id.dialog_reply_send);

        // set size
        touchInterceptor.getLayoutParams().width = YFScreen.screenSize(getContext()).x * 300 / 375;
        // Both sides scale from a 375 by 667 reference, so on a 1080 by 1920 screen the card is
        // 1080*300/375 = 864 wide and 1920*300/667 = 863 high after integer division. The corner
        // radius works out to 1080*10/375 = 28.
        touchInterceptor.getLayoutParams().height = YFScreen.screenSize(getContext()).y * 300 / 667;

        // set rounded corner
        ((GradientDrawable) touchInterceptor.getBackground()).setCornerRadius(YFScreen.screenSize(getContext()).x * 10 / 375);

        // Set placeholder
        newReply.setHint(YFFBConfig.getInstance().getRpPlaceholder());
        // Color, font, style and size come from the rp* settings of the singleton.
        newReply.setTextColor(YFFBConfig.getInstance().getRpPhColor());
        TextStyle.setFont(getContext(), newReply, YFFBConfig.getInstance().getRpPhFont(), YFFBConfig.getInstance().getRpPhTf(), YFFBConfig.getInstance().getRpPhSize());

        // textChanges emits the current text on subscribe, so an empty field starts the icon gray
        // and unclickable.
        RxTextView.textChanges(newReply)
                .subscribe(new Action1<CharSequence>() {
                    @Override public void call(CharSequence charSequence) {
                        int length = charSequence.length();
                        int color = ContextCompat.getColor(getContext(), R.color.colorGrayLight);
                        sendImage.setColorFilter(length > 0 ? Color.BLACK : color);
                        sendImage.setClickable(length > 0);
                    }
                });

        // throttleWithTimeout emits only after 500 ms without another tap, so a burst of taps
        // counts once. Each click item carries the same empty value, so distinct() passes only the
        // first emission in the dialog's lifetime. The map reads the field when the item leaves
        // the throttle, so edits made during the wait are included.
        RxView.clicks(sendImage)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .distinct()
                .map(new Func1<Void, String>() {
                    @Override public String call(Void aVoid) {
                        return newReply.getText().toString();
                    }
                })
                .doOnNext(new Action1<String>() {
                    // Dismissing runs before the subscriber gets the text, so the action sees the
                    // dialog already closing.
                    @Override public void call(String s) {
                        dismiss();
                    }
                })
                .subscribe(send_pressed);
        // Subscribing to clicks sets a click listener, which makes the icon clickable again.
        sendImage.setClickable(newReply.getText().length() > 0);
    }

    private void setupUIBitmap() {

    }
}
