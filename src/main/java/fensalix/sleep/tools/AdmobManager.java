package fensalix.sleep.tools;

import android.app.Activity;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.constants.AdUnit;

/**
 * Stands in for the app's AdMob wrapper: ads are not part of this build, so every request
 * reports that no ad was shown (AdMob's "no fill" code, 3).
 */
public class AdmobManager {

    public static void showAd(Activity activity, AdUnit adUnit, int index, String identifier,
                              Consumer<String> onComplete, Consumer<Integer> onFail) {
        try {
            onFail.accept(3);
        } catch (Throwable ignored) {
        }
    }
}
