/*
 * Static entry points for building type requests, split across two cached services: service on the
 * injected Retrofit for unlocks, orders, seen types and fetchAllBuildingTypes, and rawService on
 * the S3 Retrofit for the JSON lists. Every RxJava 3 method only adds subscribeOn io.
 * claimForestBuildingType is the RxJava 1 exception and also switches delivery to the main thread.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingTypeOrder;
import fensalix.sleep.modules.STComponent;
import fensalix.sleep.network.config.RetrofitConfig;

public class BuildingTypeNao {
  private static final BuildingTypeService service = RetrofitConfig.getInjectedRetrofit().create(BuildingTypeService.class);
  private static final BuildingTypeRawService rawService = RetrofitConfig.getS3Retrofit().create(BuildingTypeRawService.class);

  public static Single<Response<BuildingTypeOrder>> createBuildingTypeOrder(int buildingTypeGid) {
    return service.createBuildingTypeOrder(buildingTypeGid)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> unlockForestBuildingType() {
    return service.unlockForestBuildingType()
                  .subscribeOn(Schedulers.io());
  }

  /**
   * The same PUT as unlockForestBuildingType in the RxJava 1 form that ForestRdeemDialog subscribes
   * to; its answer comes on the main thread, where the dialog shows its alerts.
   */
  interface ForestClaimService {
    @retrofit2.http.PUT("unlocks/forest_building_type")
    rx.Observable<Response<Void>> claimForestBuildingType();
  }

  /**
   * Unlike the other methods, it builds a new ForestClaimService proxy on every call, from
   * STComponent.INSTANCE.getS3Retrofit() rather than the injected Retrofit that
   * unlockForestBuildingType uses, so the PUT resolves against that Retrofit's base URL.
   */
  public static rx.Observable<Response<Void>> claimForestBuildingType() {
    return STComponent.INSTANCE.getS3Retrofit().create(ForestClaimService.class).claimForestBuildingType()
                  .subscribeOn(rx.schedulers.Schedulers.io())
                  .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }

  public static Single<Response<Void>> unlockStarBuildingType() {
    return service.unlockStarBuildingType()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<BalanceModel>> deleteBuildingTypeOrder(int orderId) {
    return service.deleteBuildingTypeOrder(orderId)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Integer>>> fetchSeenBuildingTypes() {
    return service.fetchSeenBuildingTypes()
                  .subscribeOn(Schedulers.io());
  }

  /**
   * fetchBuildingTypes and fetchAllBuildingTypes both request building_types.json, but through
   * different Retrofit instances, rawService and service respectively.
   */
  public static Single<Response<List<BuildingType>>> fetchBuildingTypes() {
    return rawService.fetchBuildingTypes()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<BuildingType>>> fetchBuildingTypesGzip() {
    return rawService.fetchBuildingTypesGzip()
                     .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<BuildingType>>> fetchAllBuildingTypes() {
    return service.fetchAllBuildingTypes()
                  .subscribeOn(Schedulers.io());
  }
}
