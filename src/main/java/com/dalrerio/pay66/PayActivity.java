/*
 * Shows a payment screen for the order, amount and pay type passed in the launching intent, and
 * rebuilds it from pre-pay details each time the activity resumes. handlePrePayResult fills the
 * order text, notice and confirm button from those details. startPay checks that the app needed
 * for the chosen pay type is installed, then posts the order. handlePayResult either reports the
 * outcome or shows a dialog for another query. Outcomes go to the listener from
 * PubInfo.getPayListener() and the activity then finishes. The paying flag and the three task
 * fields are shared by the UI callbacks, the static helpers and onDestroy, which cancels any task
 * still held.
 */
package com.dalrerio.pay66;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.pay66.cache.PayAppMessageShare;
import com.dalrerio.pay66.net.ApiRequest;
import com.dalrerio.pay66.net.ApiResult;
import com.dalrerio.pay66.net.PayOrderTask;
import com.dalrerio.pay66.net.PayResultCode;
import com.dalrerio.pay66.ui.PayDialogFragment;
import com.dalrerio.pay66.ui.view.AcPayAppMsgTv;
import com.dalrerio.pay66.ui.view.AcPayConfirmBtn;
import com.dalrerio.pay66.ui.view.AcPayOrderTv;
import com.dalrerio.pay66.ui.view.AcPayToolbar;
import com.dalrerio.pay66.utils.AppUtils;
import com.dalrerio.pay66.utils.DateUtils;
import com.dalrerio.pay66.utils.PubInfo;
import com.dalrerio.pay66.utils.ResultSerializer;
import com.dalrerio.pay66.utils.alipay.AliPayResultHandler;
import com.dalrerio.pay66.utils.wxpay.WxPayResultHandler;
import com.dalrerio.pay66.vo.OrderPreMessage;
import com.dalrerio.pay66.vo.OrderPreRequest;

import java.text.DecimalFormat;

public class PayActivity extends Activity implements PayDialogFragment.PayDialogListener {

    /**
     * Order id read from the intent; it is used both for the pre-pay request and for the pay
     * request.
     */
    String orderId;

    /**
     * Amount from the intent, 0 when the extra is missing; it is sent with the pay request, while
     * the screen shows the amount returned by pre-pay.
     */
    int consume;

    /**
     * Compared against PubInfo.PayType names in startPay; a null value ends the activity with an
     * unknown error.
     */
    String payType;

    Button confirmBtn;

    TextView appMsgTextView;

    TextView orderTextView;

    private Button backBtn;

    /**
     * Set by startPay and onPayRequested and cleared by onPayDismissed; nothing in this class
     * reads it back.
     */
    boolean paying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this has to come
        // before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        AcPayToolbar acPayToolbar = new AcPayToolbar(this);
        linearLayout.addView(acPayToolbar);
        backBtn = acPayToolbar.getBackBtn();
        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
        LinearLayout contentLinearLayout = new LinearLayout(this);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        orderTextView = new AcPayOrderTv(this);
        contentLinearLayout.addView(orderTextView);
        appMsgTextView = new AcPayAppMsgTv(this);
        contentLinearLayout.addView(appMsgTextView);
        confirmBtn = new AcPayConfirmBtn(this);
        contentLinearLayout.addView(confirmBtn);
        scrollView.addView(contentLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(linearLayout,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Forces portrait so the layout built above is never shown in landscape.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        orderId = getIntent().getStringExtra("orderId");
        consume = getIntent().getIntExtra("consume", 0);
        payType = getIntent().getStringExtra("payType");
        confirmBtn.setOnClickListener(new ConfirmClickListener(this));
        backBtn.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the order details are
        // fetched again whenever the user returns to this screen.
        requestPrePay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for the back key, so the default back handling never runs; back only
        // reports a break and closes while the confirm button is clickable, and otherwise does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (confirmBtn.isClickable()) {
                PubInfo.getPayListener().onError(PayResultCode.API_PAY_BREAK.code,
                        PayResultCode.API_PAY_BREAK.msg);
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPayRequested() {
        paying = true;
        // The dialog's request for another query reuses the pre-pay call, which repaints the
        // screen from fresh data.
        requestPrePay();
    }

    @Override
    public final void onPayDismissed(){
        paying = false;
    }

    @Override
    public final void onPayAborted(){
        // The listener is told of the break after finish() is called, so the activity is already
        // finishing when it hears the result.
        finish();
        PubInfo.getPayListener().onError(PayResultCode.API_PAY_BREAK.code, PayResultCode.API_PAY_BREAK.msg);
    }


    private void requestPrePay() {
        // Each call replaces the stored task, so onDestroy can only cancel the most recent pre-pay
        // request.
        prePayTask = Pay66.prePay(orderId, new PrePayCallback(this), this);
    }

    /**
     * Assigned only by startPay, and only on the branch that reaches the network call.
     */
    PayOrderTask aliPayTask, wxPayTask;

    private PayOrderTask prePayTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task may be null because it is created only on its own path; all three are
        // cancelled so no result arrives after the activity is gone.
        if (aliPayTask != null) {
            aliPayTask.cancelTask();
        }
        if (wxPayTask != null) {
            wxPayTask.cancelTask();
        }
        if (prePayTask != null) {
            prePayTask.cancelTask();
        }
    }

    // Checks that the required payment apps are installed, then submits the order
    static void startPay(PayActivity activity) {
        // Marked before any check, so it stays true even when an error ends the activity.
        activity.paying = true;
        OrderPreRequest request = new OrderPreRequest();
        request.setOrderId(activity.orderId);
        request.setConsume(activity.consume);
        request.setPayType(activity.payType);
        // With no pay type, nothing is sent and the listener gets APP_UNKOWN.
        if (activity.payType != null) {
            // A missing package for this pay type ends the activity with an error before any
            // request is made.
            if (activity.payType.equals(PubInfo.PayType.AliPay.name())) {
                if (!AppUtils.isAppInstalled(PubInfo.context, "com.eg.android.AlipayGphone")) {
                    PubInfo.getPayListener().onError(PayResultCode.API_APK_ALIPAY_NOT_SUPPORT.code,
                            PayResultCode.API_APK_ALIPAY_NOT_SUPPORT.msg);
                    activity.finish();
                } else {
                    // Both pay types post the same request to the same endpoint; only the result
                    // handler given to PayOrderTask differs.
                    ApiRequest payRequest = new ApiRequest(PubInfo.context, "/restful/order/payOrder", request);
                    activity.aliPayTask = new PayOrderTask(new AliPayResultHandler(activity, activity.confirmBtn), activity);
                    activity.aliPayTask.execute(new ApiRequest[]{payRequest});
                }
            } else if (activity.payType.equals(PubInfo.PayType.WxPay.name())) {
                // This pay type needs two packages installed; each missing one has its own error
                // code, and they are checked in this order.
                if (!AppUtils.isAppInstalled(PubInfo.context, "com.tencent.mm")) {
                    PubInfo.getPayListener().onError(PayResultCode.API_APK_WXPAY_NOT_SUPPORT.code,
                            PayResultCode.API_APK_WXPAY_NOT_SUPPORT.msg);
                    activity.finish();
                } else if (!AppUtils.isAppInstalled(PubInfo.context, "com.dalrerio.pay66safe")) {
                    PubInfo.getPayListener().onError(PayResultCode.API_APK_EAGLE_NOT_SUPPORT.code,
                            PayResultCode.API_APK_EAGLE_NOT_SUPPORT.msg);
                    activity.finish();
                } else {
                    ApiRequest payRequest = new ApiRequest(PubInfo.context, "/restful/order/payOrder", request);
                    activity.wxPayTask = new PayOrderTask(new WxPayResultHandler(activity, activity.confirmBtn), activity);
                    activity.wxPayTask.execute(new ApiRequest[]{payRequest});
                }
            }
        } else {
            PubInfo.getPayListener().onError(PayResultCode.APP_UNKOWN.code, PayResultCode.APP_UNKOWN.msg);
            activity.finish();
        }
    }

    /**
     * The outcome depends on result.success and, when that is false, on whether the code equals
     * API_PAY_SUCCESS.
     */
    static void handlePayResult(PayActivity activity, ApiResult result) {
        if (!result.success) {
            if (result.code == PayResultCode.API_PAY_SUCCESS.code) {
                // A fresh result is built so the listener receives the standard success code and
                // message with success set to true, serialized by ResultSerializer.
                ApiResult successResult = new ApiResult<>(PayResultCode.API_PAY_SUCCESS.code,
                        PayResultCode.API_PAY_SUCCESS.msg);
                successResult.success = true;
                PubInfo.getPayListener().onSuccess(ResultSerializer.serialize(successResult));
                activity.finish();
            } else {
                PubInfo.getPayListener().onError(result.code, result.message);
                activity.finish();
            }
        } else {
            // Let the user query the order again
            PayDialogFragment fragment = new PayDialogFragment();
            // The activity becomes the dialog listener, so the dialog's choices come back through
            // onPayRequested, onPayDismissed and onPayAborted.
            fragment.listener = activity;
            fragment.show(activity.getFragmentManager(), "payDialogFragment");
            Toast.makeText(activity.getApplicationContext(),
                    "\u672a\u67e5\u8be2\u5230\u8be5\u8ba2\u5355\uff0c\u5982\u679c\u60a8\u5df2\u652f\u4ed8\uff0c\u8bf7\u518d\u6b21\u67e5\u8be2\u786e\u8ba4",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Fills the order details, notice and confirm button from the pre-pay result
    static void handlePrePayResult(PayActivity activity, ApiResult result) {
        if (result.success) {
            // On success, data is cast to OrderPreMessage; any other type would throw here.
            OrderPreMessage preMessage = (OrderPreMessage) result.data;
            int consume = preMessage.getConsume();
            // consume is in hundredths; "##0.00" keeps at least one integer digit and two
            // decimals, so 1999 gives "19.99" and 5 gives "0.05".
            String amount = new DecimalFormat("##0.00").format(consume / 100.0);
            StringBuilder orderInfo = new StringBuilder();
            orderInfo.append("\u8ba2\u5355\u91d1\u989d\uff1a").append(amount).append("\u5143\n\u5e94\u7528\u540d\u79f0\uff1a")
                    .append(PayAppMessageShare.getKeyAppName(activity.getApplicationContext()))
                    .append("\n\u8ba2\u5355\u63cf\u8ff0\uff1a").append(preMessage.getGoodsName())
                    .append("\n\u4ea4\u6613\u65f6\u95f4\uff1a").append(DateUtils.formatTime(preMessage.getCreateTime()))
                    .append("\n\u8ba2\u5355\u7f16\u53f7\uff1a").append(preMessage.getOrderId());
            // The amount follows the 5-character label
            int amountEnd = amount.length() + 5;
            SpannableStringBuilder orderSpan = new SpannableStringBuilder(orderInfo.toString());
            // Colors only the amount: for "19.99" the span runs from index 5 to 10.
            orderSpan.setSpan(new ForegroundColorSpan(Color.RED), 5, amountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.orderTextView.setText(orderSpan);
            StringBuilder notice = new StringBuilder();
            // The app name and contact fields all come from PayAppMessageShare, read through
            // PubInfo.context.
            notice.append("\u6ce8\u610f\uff1a\u672c\u6b21\u652f\u4ed8\u4f7f\u7528\u4e86\u7b2c\u4e09\u65b9\u652f\u4ed8\u8fdb\u884c\u6536\u6b3e\u3002\u60a8\u5c06\u652f\u4ed8\"")
                    .append(PayAppMessageShare.getKeyAppName(PubInfo.context)).append("\"").append(amount)
                    .append("\u5143\uff0c\u8bf7\u6838\u5bf9\u652f\u4ed8\u4fe1\u606f\u65e0\u8bef\u540e\u786e\u8ba4\u652f\u4ed8\u3002\u5982\u652f\u4ed8\u5b8c\u6210\u540e\uff0c\u5bf9\u8be5\u8ba2\u5355\u6709\u7591\u95ee\uff0c\u8bf7\u8054\u7cfb\u5f00\u53d1\u5546\"")
                    .append(PayAppMessageShare.getKeyAppName(PubInfo.context))
                    .append("\",\u8054\u7cfb\u65b9\u5f0f\u5982\u4e0b\uff1a\n\u90ae\u7bb1\u5730\u5740 ")
                    .append(PayAppMessageShare.getKeyShowMail(PubInfo.context)).append("\n\u7535\u8bdd\u53f7\u7801 ")
                    .append(PayAppMessageShare.getKeyShowPhone(PubInfo.context)).append("\n\u5fae\u4fe1 ")
                    .append(PayAppMessageShare.getKeyShowWx(PubInfo.context)).append("\nQQ ")
                    .append(PayAppMessageShare.getKeyShowQq(PubInfo.context)).append("\n");
            activity.appMsgTextView.setText(notice.toString());
            StringBuilder confirmText = new StringBuilder();
            confirmText.append("\u786e\u8ba4\u652f\u4ed8  \uffe5").append(amount);
            // The button label repeats the same formatted amount that is shown in the order text.
            activity.confirmBtn.setText(confirmText.toString());
        } else {
            // A failed pre-pay reports its own code and message and closes the screen.
            PubInfo.getPayListener().onError(result.code, result.message);
            activity.finish();
        }
    }
}
