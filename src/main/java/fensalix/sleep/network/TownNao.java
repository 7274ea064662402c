package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import fensalix.sleep.models.town.TownsModel;
import fensalix.sleep.network.config.RetrofitConfig;

public class TownNao {
  interface TownService {
    @GET("towns")
    Single<Response<TownsModel>> fetchTowns(@Query("from_updated_at") String updatedAt);
  }

  private static final TownService service = RetrofitConfig.getInjectedRetrofit().create(TownService.class);

  /**
   * The towns changed since updatedAt (an ISO UTC time), with the time of the newest change.
   */
  public static Single<Response<TownsModel>> fetchTowns(String updatedAt) {
    return service.fetchTowns(updatedAt)
                  .subscribeOn(Schedulers.io());
  }
}
