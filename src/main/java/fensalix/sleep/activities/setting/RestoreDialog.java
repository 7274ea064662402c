/*
 * A dialog that restores a premium purchase from an order number or account email that the user
 * types in. Submit sends that text with the device token to the receipt service. A successful
 * response marks the user premium, stores the returned receipt token, signals the caller on the
 * main thread and closes the dialog, while failures show an alert and leave it open. Touch
 * handling on the root and on the dialog makes a tap outside the text field hide the keyboard
 * first; only a tap outside the content with the field unfocused closes the dialog.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.models.ReceiptModel;
import fensalix.sleep.network.model.receipt.RestoreReceipt;
import fensalix.sleep.network.ReceiptNao;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.DeviceManager;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;

public class RestoreDialog extends Dialog {
    private static final String TAG = "RestoreDialog";
    private LinearLayout touchInterceptor;
    private EditText info;

    /**
     * Emits once per successful restore; the caller's action is subscribed in the constructor and
     * observed on the main thread.
     */
    private PublishSubject<Void> doneSubject = PublishSubject.create();
    private Set<Subscription> subscriptions = new HashSet<>();
    private ACProgressFlower pd;

    public RestoreDialog(Context context, Action1<Void> doneAction){
        super(context, R.style.MyDialog);
        pd = new ACProgressFlower.Builder(context)
                .direction(100)
                .themeColor(Color.WHITE)
                .build();
        doneSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(doneAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_restore);

        Window window = getWindow();
        if (window != null){
            window.setWindowAnimations(R.style.dialog_amin_style);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        setupUIComponents();

        // Consumes every touch on the root. While the field has focus, a touch outside its
        // on-screen bounds hides the keyboard and moves focus to the root, ending editing.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (info.isFocused()) {
                    Rect outRect = new Rect();
                    info.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        info.clearFocus();
                        touchInterceptor.requestFocus();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Gets the touches no view consumed, which, with the root consuming everything, are the
     * touches outside it. On a press, a focused field only loses the keyboard; otherwise the
     * dialog is dismissed, and all events still fall through to the default handling.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (info.isFocused()) {
                Rect outRect = new Rect();
                info.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(info.getWindowToken(),0);
                    info.clearFocus();
                    touchInterceptor.requestFocus();
                }
            } else {
                dismiss();
            }
        }

        return super.onTouchEvent(event);
    }

    private void setupUIComponents(){
        FrameLayout submitButton;
        TextView title, submit;

        touchInterceptor = (LinearLayout) findViewById(R.id.restoredialog_rootframe);
        title = (TextView) findViewById(R.id.restoredialog_title);
        info = (EditText) findViewById(R.id.restoredialog_info);
        submitButton = (FrameLayout) findViewById(R.id.restoredialog_submitbutton);
        submit = (TextView) findViewById(R.id.restoredialog_submittext);

        // Scaled from a 375 by 667 reference in integer math, multiplying before dividing; a 1080
        // px wide screen gives 1080 * 300 / 375 = 864.
        touchInterceptor.getLayoutParams().width = 300 * YFMath.screenSize().x / 375;
        touchInterceptor.getLayoutParams().height = 260 * YFMath.screenSize().y / 667;

        // The hint names the two accepted inputs with the app name inserted, and the title reuses
        // it with a restore-purchase ending.
        String infoHint = "订单号码或" + getContext().getString(R.string.app_name) + "帐号邮箱";

        title.setText( infoHint + "以复原购买");

        info.setHint(infoHint);

        YFTouchListener touchListener = new YFTouchListener();

        submitButton.setOnTouchListener(touchListener);

        TextStyle.setFont(getContext(), title, null, Typeface.NORMAL, 20);
        TextStyle.setFont(getContext(), info, null, Typeface.NORMAL, 16);
        TextStyle.setFont(getContext(), submit, null, Typeface.NORMAL, 20);

        submitButton.setOnClickListener(new submitClickListener());
    }

    @Override
    public void show(){
        super.show();
        SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);
    }

    @Override
    public void dismiss(){
        super.dismiss();
        SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);
    }

    private class submitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The one entered string fills all three identifier slots after the device token;
            // empty text is sent as is.
            String infoStr = info.getText().toString();

            subscriptions.add(ReceiptNao.restore(new RestoreReceipt(DeviceManager.deviceToken(), infoStr, infoStr, infoStr)).subscribe(new Subscriber<Response<ReceiptModel>>() {
                @Override
                public void onCompleted() {

                }

                // Transport or parsing failures land here, while HTTP error statuses arrive in
                // onNext as unsuccessful responses.
                @Override
                public void onError(Throwable e) {
                    RetrofitConfig.showError(getContext(), e);
                }

                @Override
                public void onNext(Response<ReceiptModel> response) {
                    // The premium flag and receipt token are stored before the caller is
                    // signalled, so its action already sees the new state; dismiss then closes the
                    // dialog and plays the slide sound.
                    if (response.isSuccessful()) {
                        SFDataManager sfdm = CoreDataManager.getSfDataManager();
                        sfdm.setPremium(true);
                        sfdm.setPremiumReceipt(response.body().getReceiptToken());

                        doneSubject.onNext(null);
                        dismiss();
                    } else if (response.code() == 410) {
                        new YFAlertDialog(getContext(), null, "这个单号或邮箱还原次数超过上限，如有任何问题请与我们联系。")
                                .show();
                    } else {
                        new YFAlertDialog(getContext(), null, "单号或邮箱输入错误，麻烦再确认一下。")
                                .show();
                    }
                }
            }));
        }
    }
}
