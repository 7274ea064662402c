/*
 * Builds one LogService from STComponent's S3 client and posts the debug text form-encoded as the
 * field "log".
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import fensalix.sleep.modules.STComponent;

/**
 * Sends the collected debug info to the server.
 */
public class LogNao {
  interface LogService {
    @FormUrlEncoded
    @POST("logs")
    Single<Response<Void>> uploadLog(@Field("log") String debugInfo);

    /**
     * The same POST in RxJava 1 form; LogUploader builds its own service from this interface and
     * calls this method.
     */
    @FormUrlEncoded
    @POST("logs")
    rx.Observable<Response<Void>> upload(@Field("log") String debugInfo);
  }

  private static final LogService service = STComponent.INSTANCE.getS3Retrofit().create(LogService.class);

  public static Single<Response<Void>> uploadLog(String debugInfo) {
    return service.uploadLog(debugInfo)
                  .subscribeOn(Schedulers.io());
  }
}
