package fensalix.sleep.network;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.RevenueModel;
import fensalix.sleep.modules.STComponent;

/**
 * The town's revenue (tax) that the user can collect, and collecting it into coins. Answers
 * arrive on the main thread: the big city and the tax dialog update their views in them.
 */
public class RevenueNao {
  interface RevenueService {
    @GET("revenues")
    Observable<Response<RevenueModel>> getRevenues();

    @POST("revenues/claim")
    Observable<Response<BalanceModel>> claimRevenue();
  }

  private static final RevenueService service = STComponent.INSTANCE.getS3Retrofit().create(RevenueService.class);

  public static Observable<Response<RevenueModel>> getRevenues() {
    return service.getRevenues()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<Response<BalanceModel>> claimRevenue() {
    return service.claimRevenue()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread());
  }
}
