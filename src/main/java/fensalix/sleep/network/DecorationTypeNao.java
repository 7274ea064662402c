/*
 * Two catalogue copies come as static JSON files through the S3 client, while the list of seen
 * type ids comes from a separate endpoint on the client from getInjectedRetrofit. Every method
 * runs its request on RxJava's IO scheduler and hands back the Retrofit Response, so an HTTP error
 * status arrives as a value to check rather than as onError.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;

import fensalix.sleep.models.DecorationType;
import fensalix.sleep.network.config.RetrofitConfig;

/**
 * The decoration-type catalogue (and its backup copy) and the ids of the types the user has seen.
 */
public class DecorationTypeNao {
  interface DecorationTypeRawService {
    @GET("decoration_types.json")
    Single<Response<List<DecorationType>>> fetchDecorationTypes();

    @GET("decoration_types-backup.json")
    Single<Response<List<DecorationType>>> fetchDecorationTypesBackup();
  }

  interface DecorationTypeService {
    @GET("decoration_types/seen")
    Single<Response<List<Integer>>> fetchSeenDecorationTypes();
  }

  private static final DecorationTypeRawService rawService = RetrofitConfig.getS3Retrofit().create(DecorationTypeRawService.class);
  /**
   * Two services because the two kinds of call go to different Retrofit clients; each is built
   * once at class load.
   */
  private static final DecorationTypeService service = RetrofitConfig.getInjectedRetrofit().create(DecorationTypeService.class);

  public static Single<Response<List<DecorationType>>> fetchDecorationTypes() {
    return rawService.fetchDecorationTypes()
                     .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<DecorationType>>> fetchDecorationTypesBackup() {
    return rawService.fetchDecorationTypesBackup()
                     .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Integer>>> fetchSeenDecorationTypes() {
    return service.fetchSeenDecorationTypes()
                  .subscribeOn(Schedulers.io());
  }
}
