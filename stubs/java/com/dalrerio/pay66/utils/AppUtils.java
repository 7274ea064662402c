package com.dalrerio.pay66.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
