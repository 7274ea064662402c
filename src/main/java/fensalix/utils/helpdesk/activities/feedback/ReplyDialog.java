/*
 * Shows a rounded reply card with a single text box and a send button, and passes the typed text
 * to the caller's action. onCreate inflates the layout. Then setupUIComponents looks up views,
 * sizes the card from the screen, styles the box from YFFBConfig and wires two Rx streams: text
 * changes enable or grey the send button, and debounced send taps dismiss the dialog and then emit
 * the text. Touches on the card only drop keyboard focus when they land outside the box, while a
 * press outside the card dismisses the dialog unless the box has focus.
 */
package fensalix.utils.helpdesk.activities.feedback;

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

import fensalix.sleep.R;
import fensalix.utils.helpdesk.tools.TextStyle;
import fensalix.utils.helpdesk.tools.YFScreen;

public class ReplyDialog extends Dialog {

    private static final String TAG = "ReplyDialog";
    private Context appContext;

    private Bitmap send_bitmap;
    /**
     * Receives the reply text only after the dialog has been dismissed.
     */
    private Action1<String> send_pressed;

    private LinearLayout touchInterceptor;
    private ImageView sendImage;
    private EditText newReply;

    public ReplyDialog(Context context, int theme, Action1<String> act1) {
        super(context, theme);
        appContext = context;
        send_pressed = act1;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply);
        Window window = getWindow();
        if(window != null) {
            // A transparent window background lets the card's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.dialog_amin_style);
        }

        setupUIComponents();
        setupUIBitmap();

        // Consuming every touch on the card keeps such taps from reaching onTouchEvent, which
        // would otherwise dismiss the dialog.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (newReply.isFocused()) {
                    Rect outRect = new Rect();
                    newReply.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        newReply.clearFocus();
                        touchInterceptor.requestFocus();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(newReply.isFocused()) {
                Rect outRect = new Rect();
                newReply.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newReply.getWindowToken(), 0);
                    newReply.clearFocus();
                    touchInterceptor.requestFocus();
                }
            }
            else dismiss();
        }
        return super.onTouchEvent(event);
    }

    private void setupUIComponents() {
        touchInterceptor = (LinearLayout) findViewById(R.id.dialog_reply_rootview);
        newReply = (EditText) findViewById(R.id.dialog_reply_edittext);
        sendImage = (ImageView) findViewById(R.id.dialog_reply_send);


        // Uses the same 375 x 667 reference as the feedback card. A 720 x 1280 screen gives
        // 720*300/375 = 576 by 1280*300/667 = 575 px, and a corner radius of 720*10/375 = 19 after
        // integer division.
        touchInterceptor.getLayoutParams().width = YFScreen.screenSize(getContext()).x*300/375;
        touchInterceptor.getLayoutParams().height = YFScreen.screenSize(getContext()).y*300/667;
        ((GradientDrawable)touchInterceptor.getBackground()).setCornerRadius(YFScreen.screenSize(getContext()).x*10/375);

        newReply.setHint(YFFBConfig.getInstance().getRpPlaceholder());
        newReply.setTextColor(YFFBConfig.getInstance().getRpPhColor());

        TextStyle.setFont(getContext(), newReply, YFFBConfig.getInstance().getRpPhFont(), YFFBConfig.getInstance().getRpPhTf(), YFFBConfig.getInstance().getRpPhSize());

        // Fires once on subscribe with the current, empty text and then on each edit; only
        // non-empty text makes send black and clickable.
        RxTextView.textChanges(newReply).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                if(charSequence.length()>0) {
                    sendImage.setColorFilter(Color.BLACK);
                    sendImage.setClickable(true);
                }
                else {
                    sendImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGrayLight));
                    sendImage.setClickable(false);
                }
            }
        });

        // A tap passes only after 500 ms with no further tap. The text is read at that moment in
        // full, and dismiss runs before send_pressed receives it.
        RxView.clicks(sendImage).observeOn(AndroidSchedulers.mainThread()).throttleWithTimeout(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).distinct()
            .map(new Func1<Void, String>() {
                @Override
                public String call(Void aVoid) {
                    return newReply.getText().toString();
                }
            }).doOnNext(new Action1<String>() {
                @Override
                public void call(String s) {
                    ReplyDialog.this.dismiss();
                }
            }).subscribe(send_pressed);
        // Setting the click listener made send clickable again; it starts disabled.
        sendImage.setClickable(false);
    }

    private void setupUIBitmap() {

    }

}
