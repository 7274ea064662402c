/*
 * Each static method sends one GET for one copy of the config list through a shared service and
 * runs it on RxJava's IO scheduler; the copies differ only in file name. Callers pick the copy, as
 * nothing here falls back to another on failure.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;

import fensalix.sleep.models.ConstantModel;
import fensalix.sleep.network.config.RetrofitConfig;

/**
 * The cloud config catalogue (a list of key/value pairs) and its three backup copies.
 */
public class CloudConfigNao {
  interface CloudConfigService {
    @GET("cloud_config.json")
    Single<Response<List<ConstantModel>>> fetchConfigs();

    @GET("cloud_config-backup.json")
    Single<Response<List<ConstantModel>>> fetchConfigsBackup();

    @GET("cloud_config-secondbackup.json")
    Single<Response<List<ConstantModel>>> fetchConfigsSecondBackup();

    @GET("cloud_config-lastbackup.json")
    Single<Response<List<ConstantModel>>> fetchConfigsLastBackup();
  }

  /**
   * Created once at class load from the S3 client; the relative file paths above resolve against
   * its base URL.
   */
  private static final CloudConfigService service = RetrofitConfig.getS3Retrofit().create(CloudConfigService.class);

  /**
   * Cold: the request is sent on subscription, once per subscriber. Without observeOn, the
   * Response arrives on an IO thread.
   */
  public static Single<Response<List<ConstantModel>>> fetchConfigs() {
    return service.fetchConfigs()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<ConstantModel>>> fetchConfigsBackup() {
    return service.fetchConfigsBackup()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<ConstantModel>>> fetchConfigsSecondBackup() {
    return service.fetchConfigsSecondBackup()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<ConstantModel>>> fetchConfigsLastBackup() {
    return service.fetchConfigsLastBackup()
                  .subscribeOn(Schedulers.io());
  }
}
