package fensalix.sleep.network.error;

import android.content.Context;

import fensalix.sleep.network.config.RetrofitConfig;

/**
 * The error path of the RxJava 1 screens: the same alert as RetrofitConfig.showError.
 */
public class ErrorHandler {
  public static void handle(Context context, Throwable throwable) {
    RetrofitConfig.showError(context, throwable);
  }
}
