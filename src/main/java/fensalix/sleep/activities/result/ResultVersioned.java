/*
 * Shows an ad by handing each argument unchanged to AdmobManager.showAd, with the completion and
 * failure callbacks passed through as given; the class adds no behavior of its own.
 */
package fensalix.sleep.activities.result;

import android.app.Activity;

import io.reactivex.rxjava3.functions.Consumer;

import fensalix.sleep.activities.common.Versioned;
import fensalix.sleep.constants.AdUnit;
import fensalix.sleep.tools.AdmobManager;

public class ResultVersioned implements Versioned {

    public void showAd(Activity activity, AdUnit adUnit, int index,
                       String identifier,
                       Consumer<String> onComplete, Consumer<Integer> onFail) {

        AdmobManager.showAd(activity, adUnit, index, identifier, onComplete, onFail);
    }
}
