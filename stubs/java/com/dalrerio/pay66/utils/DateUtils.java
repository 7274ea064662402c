package com.dalrerio.pay66.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the pay66 payment SDK (not served by any registry); it takes no payment and answers unpaid. */
public class DateUtils {

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
