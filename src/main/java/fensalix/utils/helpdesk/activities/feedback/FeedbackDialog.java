/*
 * Shows a rounded feedback card where the user picks a feedback type and types a message, then
 * hands a Feedback to the caller's action. onCreate inflates the layout and calls
 * setupUIComponents, which looks up views, sizes the card from the screen and wires Rx streams:
 * text changes enable or grey the send button, taps on the tag row open popupTagPicker, and send
 * taps build the Feedback and dismiss. The index now_tag is shared by the card, the picker and the
 * send stream. It reads the YFFBConfig type images and names lists in parallel. Touches on the
 * card only drop keyboard focus, while a press outside it dismisses the dialog unless the text box
 * has focus.
 */
package fensalix.utils.helpdesk.activities.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import fensalix.sleep.R;
import fensalix.utils.helpdesk.models.feedback.Feedback;
import fensalix.utils.helpdesk.tools.TextStyle;
import fensalix.utils.helpdesk.tools.YFScreen;

public class FeedbackDialog extends Dialog {
    private static final String TAG = "FeedbackDialog";

    //global handles
    private Context appContext;

    //user defined handles
    private Action1<Feedback> sendAction;

    //ui components
    private LinearLayout touchInterceptor, tagView;
    private ImageView tagImage, sendImage;
    private TextView tagText;
    private EditText newFeedback;

    //global variables
    private int now_tag;

    public FeedbackDialog(Context context, int themeResId, Action1<Feedback> act1) {
        super(context, themeResId);
        appContext = context;
        sendAction = act1;
        now_tag = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setupUIComponents looks views up with findViewById, so it has to run after the layout is
        // set here.
        setContentView(R.layout.dialog_feedback);
        Window window = getWindow();
        if(window != null) {
            // A transparent window background lets the card's rounded corners show instead of a
            // rectangle behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.dialog_amin_style);
        }

        setupUIComponents();
        setupUIBitmap();

        // Returning true consumes every touch on the card, so taps inside it never reach
        // onTouchEvent below and cannot dismiss the dialog; they only drop focus from the text box
        // when they land outside its on-screen bounds.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (newFeedback.isFocused()) {
                    Rect outRect = new Rect();
                    newFeedback.getGlobalVisibleRect(outRect);
                    // getRawX and getRawY are screen coordinates, the same space as
                    // getGlobalVisibleRect, so the containment check compares like with like.
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        newFeedback.clearFocus();
                        touchInterceptor.requestFocus();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(newFeedback.isFocused()) {
                Rect outRect = new Rect();
                newFeedback.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newFeedback.getWindowToken(), 0);
                    newFeedback.clearFocus();
                    touchInterceptor.requestFocus();
                }
            }
            else dismiss();
        }
        return super.onTouchEvent(event);
    }

    private void setupUIComponents() {
        touchInterceptor = (LinearLayout) findViewById(R.id.dialog_feedback_rootview);
        tagView = (LinearLayout) findViewById(R.id.dialog_feedback_tagview);
        tagImage = (ImageView) findViewById(R.id.dialog_feedback_tagimage);
        tagText = (TextView) findViewById(R.id.dialog_feedback_tagtext);
        newFeedback = (EditText) findViewById(R.id.dialog_feedback_edittext);
        sendImage = (ImageView) findViewById(R.id.dialog_feedback_send);


        // The card is sized against a 375 x 667 reference screen: on 1080 x 1920 the width is
        // 1080*300/375 = 864 and the height 1920*300/667 = 863 after integer division. The corner
        // radius is 1080*10/375 = 28, also truncated before it becomes a float. The cast needs the
        // card background to be a GradientDrawable.
        touchInterceptor.getLayoutParams().width = YFScreen.screenSize(getContext()).x*300/375;
        touchInterceptor.getLayoutParams().height = YFScreen.screenSize(getContext()).y*300/667;
        ((GradientDrawable)touchInterceptor.getBackground()).setCornerRadius(YFScreen.screenSize(getContext()).x*10/375);

        // now_tag is 0 here, so the card opens on the first type; images and names must be in the
        // same order because one index reads both.
        tagImage.setImageBitmap(YFFBConfig.getInstance().getFbTypeImages().get(now_tag));
        tagText.setText(YFFBConfig.getInstance().getFbTypeNames().get(now_tag));
        newFeedback.setHint(YFFBConfig.getInstance().getFbPlaceholder());

        tagText.setTextColor(YFFBConfig.getInstance().getFbTagColor());
        newFeedback.setTextColor(YFFBConfig.getInstance().getFbPhColor());

        TextStyle.setFont(getContext(), tagText, YFFBConfig.getInstance().getFbTagFont(), YFFBConfig.getInstance().getFbTagTf(), YFFBConfig.getInstance().getFbTagSize());
        TextStyle.setFont(getContext(), newFeedback, YFFBConfig.getInstance().getFbPhFont(), YFFBConfig.getInstance().getFbPhTf(), YFFBConfig.getInstance().getFbPhSize());

        // Each tap on the tag row opens a new picker dialog.
        RxView.clicks(tagView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                popupTagPicker();
            }
        });

        // Fires once right away with the current text and then on every edit, so send starts
        // greyed out. Any text turns the arrow black and clickable; an empty box greys it and
        // blocks clicks.
        RxTextView.textChanges(newFeedback).subscribe(new Action1<CharSequence>() {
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


        // throttleWithTimeout passes a tap on only after 500 ms with no further tap, so a burst of
        // taps yields one send on the main thread. The Feedback takes now_tag and the text at that
        // moment, and doOnNext dismisses the dialog before sendAction receives it.
        RxView.clicks(sendImage).observeOn(AndroidSchedulers.mainThread()).throttleWithTimeout(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).distinct()
            .map(new Func1<Void, Feedback>() {
                @Override
                public Feedback call(Void aVoid) {
                    return new Feedback(now_tag, newFeedback.getText().toString());
                }
            }).doOnNext(new Action1<Feedback>() {
                @Override
                public void call(Feedback feedback) {
                    FeedbackDialog.this.dismiss();
                }
            }).subscribe(sendAction);
        // Setting the click listener made send clickable again; it starts disabled.
        sendImage.setClickable(false);
    }

    private void setupUIBitmap() {

    }

    /**
     * Lists every type name with its image beside it and marks now_tag as checked. A choice
     * updates now_tag and the card; Cancel leaves now_tag unchanged.
     */
    private void popupTagPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.appContext, android.R.layout.simple_list_item_single_choice, android.R.id.text1, YFFBConfig.getInstance().getFbTypeNames()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Density converts dp to pixels: at density 2.0 the 30 dp icon becomes 60 x 60 px
                // and the 10 dp gap becomes 20 px.
                float DPTOPX_SCALE = appContext.getResources().getDisplayMetrics().density;
                View v = super.getView(position, convertView, parent);
                TextView tv = ((TextView) v.findViewById(android.R.id.text1));
                tv.setTextColor(Color.BLACK);
                // position indexes the images list, so that list must be at least as long as the
                // names list the adapter was built from.
                Drawable drawable = new BitmapDrawable(getContext().getResources(), YFFBConfig.getInstance().getFbTypeImages().get(position));
                // setCompoundDrawables draws with the bounds set here, not the bitmap's own size,
                // so every icon gets the same 30 dp square.
                drawable.setBounds(0, 0, (int) (30 * DPTOPX_SCALE), (int) (30 * DPTOPX_SCALE));
                tv.setCompoundDrawables(drawable,null,null,null);
                tv.setCompoundDrawablePadding((int) (10 * DPTOPX_SCALE));
                tv. setSingleLine(true);

                return v;
            }
        };

        builder.setSingleChoiceItems(adapter, now_tag, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, the same index both lists use, so it can be stored as is
                // and later put into the Feedback.
                FeedbackDialog.this.now_tag = which;
                tagImage.setImageBitmap(YFFBConfig.getInstance().getFbTypeImages().get(which));
                tagText.setText(YFFBConfig.getInstance().getFbTypeNames().get(which));
                // The picker closes on the first choice, so no confirm button is needed.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(YFFBConfig.getInstance().getFbTagCancel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }
}
