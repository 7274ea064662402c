/*
 * Sends a single GET of wonders with the given time as from_updated_at, through the client from
 * getInjectedRetrofit, on RxJava's IO scheduler.
 */
package fensalix.sleep.network.wonder;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import fensalix.sleep.models.town.wonder.WonderModel;
import fensalix.sleep.network.config.RetrofitConfig;

public class WonderNao {
  interface WonderService {
    @GET("wonders")
    Single<Response<WonderModel>> fetchWonders(@Query("from_updated_at") String updatedAt);
  }

  private static final WonderService service = RetrofitConfig.getInjectedRetrofit().create(WonderService.class);

  /**
   * The wonders changed since updatedAt (an ISO UTC time), with the time of the newest change.
   */
  public static Single<Response<WonderModel>> fetchWonders(String updatedAt) {
    // Retrofit leaves a null updatedAt out of the query, so the server then receives no
    // from_updated_at at all.
    return service.fetchWonders(updatedAt)
                  .subscribeOn(Schedulers.io());
  }
}
