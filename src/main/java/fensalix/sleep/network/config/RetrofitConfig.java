/*
 * Holds the app's network setup and error presentation. baseUrl supplies the address and
 * createGson supplies Gson with the UTC Date adapter. getInjectedRetrofit combines them with an
 * OkHttp client into one lazily built Retrofit shared process-wide, while getComponentRetrofit and
 * getS3Retrofit hand out instances owned by STComponent. showError and showErrorDialog turn a
 * failure into a dialog on a FragmentActivity, or a Toast elsewhere. They pick the message by
 * exception type and a stored maintenance flag, and keep the current dialog in static fields to
 * avoid stacking duplicates.
 */
package fensalix.sleep.network.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.CCKeys;
import fensalix.sleep.dialogs.SocialErrorDialog;
import fensalix.sleep.modules.STComponent;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 *  Retrofit configurations
 */

public class RetrofitConfig {

    /**
     * volatile so the double-checked lock in getInjectedRetrofit publishes a fully built instance
     * to other threads.
     */
    private static volatile Retrofit retrofit;
    /**
     * Last dialog created by showError. It is replaced only when absent or not showing for the
     * given activity.
     */
    private static YFAlertDialog alertDialog;
    /**
     * Non-null while a dialog from showErrorDialog is outstanding. The consumer passed to that
     * dialog resets it to null, and no new one is created until then.
     */
    private static SocialErrorDialog socialErrorDialog;
    /**
     * Guards only the lazy creation of retrofit.
     */
    private static final Object lock = new Object();

    // server environments
    private enum Env{
        PROD("api.example"),
        DEV("staging.api.example"),
        S3("https://storage.example/"),
        RECEIPT("https://receipts.example"),
        RECEIPT_DEV("https://receipts.staging.example");

        public final String host;

        Env(String host){
            this.host = host;
        }
    }

    private static final Env environment = Env.DEV;

    /**
     * The one setting for the app's server base URLs (API and S3-style catalogues): the system
     * property fensalix.sleep.server (e.g. http://127.0.0.1:8080/), else the S3 host.
     */
    public static String baseUrl(){
        // Read on every call. The Retrofit from getInjectedRetrofit captures the value once at
        // build time, so changing the property later does not move that instance.
        return System.getProperty("fensalix.sleep.server", Env.S3.host);
    }

    // Create a Gson instance with some custom configurations
    public static Gson createGson(){

        // create an adapter for parsing
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                .create();
    }

    /**
     * Show the error message according to the throwable
     * may show 5xx custom exception (maintenance ...) / IOException (internet) / other exceptions
     */
    public static void showError(Context context, Throwable throwable){


        // Logged before the null check, so failures are recorded even when nothing can be shown.
        Log.e("===", "error : " + throwable.toString());

        if(context == null){
            return;
        }

        // Posted to the main looper because dialogs and Toasts need the UI thread, and callers may
        // be on RxJava worker threads. The display therefore happens after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Must stay ahead of the IOException branch: FensalixCustom5xxException extends
                // IOException and would otherwise show the no-network message.
                if(throwable instanceof FensalixCustom5xxException){
                    // If the stored maintenance_in_progress flag is set, the maintenance text is
                    // used; otherwise the generic failure text is used. A missing flag counts as
                    // false.
                    int msg = UserDefault.Companion.getBoolean(context, CCKeys.maintenance_in_progress.name(), false)? R.string.server_error_maintenance_message : R.string.fail_message_unknown;

                    if(context instanceof FragmentActivity){
                        FragmentActivity activity = (FragmentActivity) context;
                        // No dialog is attached to an activity that is already closing.
                        if(activity.isFinishing()){
                            return;
                        }

                        // A new dialog is built only when none exists or the last one is not
                        // showing for this activity, so repeated errors do not stack dialogs.
                        if(alertDialog == null || !alertDialog.isShowing(activity)) {
                            alertDialog = new YFAlertDialog(activity, -1, msg);
                            alertDialog.show(activity);
                        }

                    }else{
                        // Non-activity contexts, such as the application, get a long Toast instead
                        // of a dialog.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }else if(throwable instanceof IOException){

                    // Any other IOException, such as a timeout or an unreachable host, is reported
                    // as missing network.
                    if(context instanceof FragmentActivity){
                        FragmentActivity activity = (FragmentActivity) context;
                        if(activity.isFinishing()){
                            return;
                        }

                        if(alertDialog == null || !alertDialog.isShowing(activity)) {
                            alertDialog = new YFAlertDialog(activity, -1, R.string.fail_message_no_network);
                            alertDialog.show(activity);
                        }

                    }else{
                        Toast.makeText(context, R.string.fail_message_no_network, Toast.LENGTH_LONG).show();
                    }

                }else{
                    // Any non-IO failure gets the same maintenance-or-generic choice as the 5xx
                    // case.
                    int msg = UserDefault.Companion.getBoolean(context, CCKeys.maintenance_in_progress.name(), false)? R.string.server_error_maintenance_message : R.string.fail_message_unknown;

                    if(context instanceof FragmentActivity){
                        FragmentActivity activity = (FragmentActivity) context;
                        if(activity.isFinishing()){
                            return;
                        }
                        
                        if(alertDialog == null || !alertDialog.isShowing(activity)) {
                            alertDialog = new YFAlertDialog(activity, -1, msg);
                            alertDialog.show(activity);
                        }
                    }else{
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Classifies failures the same way as showError, but shows a SocialErrorDialog carrying
     * request_code and an icon per case, and uses short Toasts. It runs on the caller's thread
     * instead of posting to the main looper.
     */
    public static void showErrorDialog(Context context, Throwable throwable, int request_code){
        // The 5xx check comes first here too, since that exception type is also an IOException.
        if(throwable instanceof FensalixCustom5xxException){
            int msg = UserDefault.Companion.getBoolean(context, CCKeys.maintenance_in_progress.name(), false)? R.string.server_error_maintenance_message : R.string.fail_message_unknown;

            if(context instanceof FragmentActivity){
                FragmentActivity activity = (FragmentActivity) context;
                if(activity.isFinishing()){
                    return;
                }

                // Only one SocialErrorDialog exists at a time. While the field is set, later
                // errors show nothing.
                if(socialErrorDialog == null) {
                    // The consumer clears the static field when the dialog invokes it, freeing the
                    // slot for the next error.
                    socialErrorDialog = new SocialErrorDialog(request_code, R.drawable.error_unknown, msg, new Consumer<Void>() {
                        @Override
                        public void accept(Void unused) throws Throwable {
                            socialErrorDialog = null;
                        }
                    });
                    // Shown through the activity's fragment manager under a fixed tag shared by
                    // all three branches.
                    socialErrorDialog.show(activity.getSupportFragmentManager(), "error_dialog_2");
                }

            }else{
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }else if(throwable instanceof IOException){

            if(context instanceof FragmentActivity){
                FragmentActivity activity = (FragmentActivity) context;
                if(activity.isFinishing()){
                    return;
                }

                if(socialErrorDialog == null) {
                    // The no-network case uses the no-wifi icon; the other two branches use the
                    // unknown-error icon.
                    socialErrorDialog = new SocialErrorDialog(request_code, R.drawable.error_no_wifi, R.string.fail_message_no_network, new Consumer<Void>() {
                        @Override
                        public void accept(Void unused) throws Throwable {
                            socialErrorDialog = null;
                        }
                    });
                    socialErrorDialog.show(activity.getSupportFragmentManager(), "error_dialog_2");
                }

            }else{
                Toast.makeText(context, R.string.fail_message_no_network, Toast.LENGTH_SHORT).show();
            }

        }else{
            int msg = UserDefault.Companion.getBoolean(context, CCKeys.maintenance_in_progress.name(), false)? R.string.server_error_maintenance_message : R.string.fail_message_unknown;

            if(context instanceof FragmentActivity){
                FragmentActivity activity = (FragmentActivity) context;
                if(activity.isFinishing()){
                    return;
                }

                if(socialErrorDialog == null) {
                    socialErrorDialog = new SocialErrorDialog(request_code, R.drawable.error_unknown, msg, new Consumer<Void>() {
                        @Override
                        public void accept(Void unused) throws Throwable {
                            socialErrorDialog = null;
                        }
                    });
                    socialErrorDialog.show(activity.getSupportFragmentManager(), "error_dialog_2");
                }
            }else{
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Lazily builds the shared Retrofit instance for the S3 host
    public static Retrofit getInjectedRetrofit(){

        // Double-checked locking. The unsynchronized check skips the lock once the instance is
        // built, and the second check stops two threads that both saw null from building twice.
        if(retrofit == null){
            synchronized (lock){
                if(retrofit == null) {
                    // create an retrofit instance with GsonConverter
                    SleepApp.Companion companion = SleepApp.Companion;

                    // HTTP response cache in the app's cache directory, capped at 8 * 1024 * 1024
                    // = 8,388,608 bytes (8 MiB).
                    Cache cache = new Cache(companion.getContext().getCacheDir(), 8 * 1024 * 1024);

                    // Level NONE: the interceptor sits in the chain but logs nothing.
                    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.NONE);

                    // Connect, read and write each time out after 60 seconds, and
                    // retryOnConnectionFailure lets OkHttp retry some connection failures. Cookies
                    // go to a PersistentCookieJar, held in memory by SetCookieCache and stored in
                    // SharedPreferences, so they survive process restarts.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .addInterceptor(httpLoggingInterceptor)
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(companion.getContext())))
                            .build();

                    // Gson from createGson makes this instance read and write Dates through
                    // GsonUTCDateAdapter, and the RxJava3 adapter allows Single return types like
                    // those in UserService.
                    retrofit = new Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl(baseUrl())
                            .addConverterFactory(GsonConverterFactory.create(createGson()))
                            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                            .build();
                }
            }
        }

        // After the first build, every caller gets this same instance.
        return retrofit;
    }

    // retrofit provided by STComponent
    public static Retrofit getComponentRetrofit(){
        // Delegates to STComponent; the result is not the instance cached in the retrofit field.
        return STComponent.INSTANCE.getComponentRetrofit();
    }

    // retrofit provided by STComponent
    public static Retrofit getS3Retrofit(){
        // UserNao obtains its UserService from this Retrofit, not from getInjectedRetrofit.
        return STComponent.INSTANCE.getS3Retrofit();
    }
}
