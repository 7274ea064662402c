package fensalix.sleep.network;

import retrofit2.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

import fensalix.sleep.modules.STComponent;

/**
 * Sends the collected debug info to the server (RxJava 1 form of LogNao).
 */
public class LogUploader {
  private static final LogNao.LogService service = STComponent.INSTANCE.getS3Retrofit().create(LogNao.LogService.class);

  public static Observable<Response<Void>> upload(String debugInfo) {
    // SettingsView shows its "Log uploaded!" alert in the subscriber: on the main thread.
    return service.upload(debugInfo)
                  .subscribeOn(Schedulers.io())
                  .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }
}
