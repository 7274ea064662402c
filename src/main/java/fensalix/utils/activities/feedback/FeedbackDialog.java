/*
 * Shows a card for sending feedback: the user picks a category from a single-choice list and types
 * text, and the send icon becomes active only once the text is non-empty. A send click, after a
 * 500 ms quiet period, becomes a Feedback holding the category index and text, closes the dialog
 * and goes to the action given by the caller. Touches on the card only drop focus from the text
 * field, while other touches drop focus when editing or close the dialog otherwise. Category names
 * and images come from the YFFBConfig singleton as lists read by the same index.
 */
package fensalix.utils.activities.feedback;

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

import fensalix.utils.R;
import fensalix.utils.models.feedback.Feedback;
import fensalix.utils.tools.TextStyle;
import fensalix.utils.tools.YFScreen;

public class FeedbackDialog extends Dialog{
    private static final String TAG = "FeedbackDialog";
    private Action1<Feedback> sendAction;
    private Context appContext;
    private LinearLayout touchInterceptor;
    private LinearLayout tagView;
    private ImageView tagImage;
    private TextView tagText;
    private EditText newFeedback;
    private ImageView sendImage;
    /**
     * Index of the chosen category into the YFFBConfig name and image lists; starts at the first
     * entry.
     */
    private int now_tag;

    public FeedbackDialog(Context context, int theme, Action1<Feedback> sendAction){
        super(context, theme);
        this.appContext = context;
        this.sendAction = sendAction;
        now_tag = 0;
    }

    // setup UI
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupUIComponents, since its findViewById calls read
        // views from it.
        setContentView(R.layout.dialog_feedback);
        Window window = getWindow();
        if(window!=null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.dialog_amin_style);
        }
        setupUIComponents();
        setupUIBitmap();
        // Consumes every touch on the card, so those touches never reach onTouchEvent and cannot
        // close the dialog; a touch outside the text field while it has focus hides the keyboard
        // and moves focus to the card.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(newFeedback.isFocused()) {
                    Rect outRect = new Rect();
                    newFeedback.getGlobalVisibleRect(outRect);
                    if(!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
    public boolean onTouchEvent(@NonNull MotionEvent event){
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(newFeedback.isFocused()) {
                Rect outRect = new Rect();
                newFeedback.getGlobalVisibleRect(outRect);
                if(!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newFeedback.getWindowToken(), 0);
                    newFeedback.clearFocus();
                    touchInterceptor.requestFocus();
                }
            } else dismiss();
        }

        return super.onTouchEvent(event);
    }
    private void setupUIComponents(){
        touchInterceptor = (LinearLayout) findViewById(R.id.dialog_feedback_rootview);
        tagView = (LinearLayout) findViewById(R.id.dialog_feedback_tagview);
        tagImage = (ImageView) findViewById(R.id.dialog_feedback_tagimage);
        tagText = (TextView) findViewById(R.id.dialog_feedback_tagtext);
        newFeedback = (EditText) findViewById(R.id.dialog_feedback_edittext);
        sendImage = (ImageView) findViewById(R.id.dialog_feedback_send);

        // Card size and corner radius scale from a 375 by 667 reference: a 750 by 1334 screen
        // gives a 600 by 600 card with radius 20. The layout's background must be a
        // GradientDrawable for the corner-radius cast.
        touchInterceptor.getLayoutParams().width = YFScreen.screenSize(getContext()).x*300/375;
        touchInterceptor.getLayoutParams().height = YFScreen.screenSize(getContext()).y*300/667;
        ((GradientDrawable)touchInterceptor.getBackground()).setCornerRadius(YFScreen.screenSize(getContext()).x*10/375);

        tagImage.setImageBitmap(YFFBConfig.getInstance().getFbTypeImages().get(now_tag));
        tagText.setText(YFFBConfig.getInstance().getFbTypeNames().get(now_tag));

        newFeedback.setHint(YFFBConfig.getInstance().getFbPlaceholder());

        tagText.setTextColor(YFFBConfig.getInstance().getFbTagColor());
        newFeedback.setTextColor(YFFBConfig.getInstance().getFbPhColor());

        TextStyle.setFont(getContext(), tagText, YFFBConfig.getInstance().getFbTagFont(), YFFBConfig.getInstance().getFbTagTf(), YFFBConfig.getInstance().getFbTagSize());
        TextStyle.setFont(getContext(), newFeedback, YFFBConfig.getInstance().getFbPhFont(), YFFBConfig.getInstance().getFbPhTf(), YFFBConfig.getInstance().getFbPhSize());

        RxView.clicks(tagView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                popupTagPicker();
            }
        });

        // textChanges emits the current text on subscribe, so the icon starts gray and unclickable
        // for empty text and turns black once one character is typed.
        RxTextView.textChanges(newFeedback).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                int len = charSequence.length();
                int grayColor = ContextCompat.getColor(getContext(), R.color.colorGrayLight);

                sendImage.setColorFilter(len>0?Color.BLACK:grayColor);
                sendImage.setClickable(len>0);
            }
        });
        // throttleWithTimeout emits a click only after 500 ms with no further click, so a burst of
        // taps sends once; distinct then passes at most one click for the life of the
        // subscription, since every click carries the same null value.
        RxView.clicks(sendImage)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .distinct()
                .map(new Func1<Void, Feedback>() {
                    @Override
                    public Feedback call(Void aVoid) {
                        return new Feedback(now_tag, newFeedback.getText().toString());
                    }
                })
                .doOnNext(new Action1<Feedback>() {
                    @Override
                    public void call(Feedback feedback) {
                        dismiss();
                    }
                })
                .subscribe(this.sendAction);
        // Sets the initial clickable state from whatever text the field already holds.
        sendImage.setClickable(newFeedback.getText().length() > 0);
    }
    private void setupUIBitmap(){

    }
    private void popupTagPicker(){

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, 5);
        // Each row shows the category name in black with its image drawn 30 dp square to its left
        // and a 10 dp gap; at density 2 that is 60 px and 20 px.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1,
                YFFBConfig.getInstance().getFbTypeNames()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                final float DPTOPX_SCALE = appContext.getResources().getDisplayMetrics().density;
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                Drawable drawable = new BitmapDrawable(getContext().getResources(), YFFBConfig.getInstance().getFbTypeImages().get(position));
                drawable.setBounds(0,0,(int) (DPTOPX_SCALE * 30), (int) (DPTOPX_SCALE * 30));
                tv.setCompoundDrawables(drawable,null,null,null);
                tv.setCompoundDrawablePadding( (int) (DPTOPX_SCALE * 10));
                tv.setSingleLine(true);
                return v;
            }
        };

        // config the dialog

        builder.setSingleChoiceItems(adapter, now_tag, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the picked index and updates the card's icon and label before closing the
                // picker; the list opens with the current tag checked.
                now_tag = which;
                tagImage.setImageBitmap(YFFBConfig.getInstance().getFbTypeImages().get(which));
                tagText.setText(YFFBConfig.getInstance().getFbTypeNames().get(which));
                dialog.dismiss();
            }
        });
        // Cancel closes the picker and leaves the current tag unchanged.
        builder.setNegativeButton(YFFBConfig.getInstance().getFbTagCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

}
