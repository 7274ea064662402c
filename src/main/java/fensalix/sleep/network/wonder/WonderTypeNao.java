/*
 * Each static method sends one GET for one copy of the wonder-type list, the main file or a
 * backup, through one service built from the S3 client, and runs it on RxJava's IO scheduler. No
 * method switches to a backup by itself; the caller decides which copy to request and when.
 */
package fensalix.sleep.network.wonder;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;

import fensalix.sleep.models.town.wonder.WonderType;
import fensalix.sleep.network.config.RetrofitConfig;

/**
 * The wonder-type catalogue and its two backup copies.
 */
public class WonderTypeNao {
  interface WonderTypeService {
    @GET("wonder_types.json")
    Single<Response<List<WonderType>>> fetchWonderTypes();

    @GET("wonder_types-backup.json")
    Single<Response<List<WonderType>>> fetchWonderTypesBackup();

    @GET("wonder_types-lastbackup.json")
    Single<Response<List<WonderType>>> fetchWonderTypesLastBackup();
  }

  /**
   * Built once at class load; the file names resolve against the S3 client's base URL.
   */
  private static final WonderTypeService service = RetrofitConfig.getS3Retrofit().create(WonderTypeService.class);

  public static Single<Response<List<WonderType>>> fetchWonderTypes() {
    return service.fetchWonderTypes()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<WonderType>>> fetchWonderTypesBackup() {
    return service.fetchWonderTypesBackup()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<WonderType>>> fetchWonderTypesLastBackup() {
    return service.fetchWonderTypesLastBackup()
                  .subscribeOn(Schedulers.io());
  }
}
