/*
 * Drives PayActivity in Robolectric with a package installed under the payment app's name and a
 * listener in PubInfo that records what the activity reports. The test launches with an order id,
 * a consume amount and a pay type as extras and checks the texts shown. It then clicks confirm and
 * checks that the listener got an error and no success, and that the activity is closing.
 */
package com.dalrerio.pay66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalrerio.pay66.utils.PubInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Set by the listener below; each stays null if its callback is never called.
     */
    private String success;
    private String error;

    @Test
    public void payScreenShowsTheOrderAndThePaymentAnswersUnpaid() {
        PubInfo.payListener = new PubInfo.PayListener() {
            @Override
            public void onSuccess(String result) {
                success = result;
            }

            @Override
            public void onError(int code, String message) {
                error = code + " " + message;
            }
        };
        // Added to Robolectric's package manager before the activity starts, so it is already
        // installed when the activity looks.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderId", "A42").putExtra("consume", 1234).putExtra("payType", "AliPay");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Runs posted work so the texts are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The consume extra 1234 shows as 12.34, a hundredth of it, at the end of the button text.
        assertEquals("\u786e\u8ba4\u652f\u4ed8  \uffe512.34", activity.confirmBtn.getText().toString());
        assertTrue(activity.orderTextView.getText().toString().contains("A42"));

        activity.confirmBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(success);
        assertEquals("6 not paid", error);
        assertTrue(activity.isFinishing());
    }
}
