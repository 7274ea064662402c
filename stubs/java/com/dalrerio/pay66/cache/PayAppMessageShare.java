package com.dalrerio.pay66.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. The developer's details shown on the pay screen, kept in preferences "pay66". */
public class PayAppMessageShare {

    private static String get(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pay66", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static String getKeyAppName(Context context) {
        return get(context, "app_name");
    }

    public static String getKeyShowMail(Context context) {
        return get(context, "show_mail");
    }

    public static String getKeyShowPhone(Context context) {
        return get(context, "show_phone");
    }

    public static String getKeyShowWx(Context context) {
        return get(context, "show_wx");
    }

    public static String getKeyShowQq(Context context) {
        return get(context, "show_qq");
    }
}
