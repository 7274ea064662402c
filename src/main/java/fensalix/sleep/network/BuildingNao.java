/*
 * Static wrappers over BuildingService on the injected Retrofit: each returns the service's Single
 * unchanged, except that subscription, and so the request, happens on the io scheduler. The plain
 * and rewarded-ad variants of remove and reroll call separate endpoints, and of the two removals
 * only the plain one returns a BalanceModel.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.models.BuildingsModel;
import fensalix.sleep.models.ProfileBuilding;
import fensalix.sleep.network.config.RetrofitConfig;

public class BuildingNao {
  private static final BuildingService service = RetrofitConfig.getInjectedRetrofit().create(BuildingService.class);

  public static Single<Response<List<ProfileBuilding>>> fetchProfileBuildings(int userId) {
    return service.fetchProfileBuildings(userId)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * Sends updatedAt as from_updated_at; Retrofit leaves out a null query value, so null requests
   * buildings without that parameter.
   */
  public static Single<Response<BuildingsModel>> fetchBuildings(String updatedAt) {
    return service.fetchBuildings(updatedAt)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Building>> createBuilding(BuildingWrapper buildingWrapper) {
    return service.createBuilding(buildingWrapper)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * Takes the path id from the wrapped building's getBuildingId, so the wrapper must hold the
   * target building; the same wrapper is also sent as the body.
   */
  public static Single<Response<Building>> updateBuilding(BuildingWrapper buildingWrapper) {
    return service.updateBuilding(buildingWrapper.getBuilding()
                                                 .getBuildingId(), buildingWrapper)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<BalanceModel>> removeBuilding(int buildingId) {
    return service.removeBuilding(buildingId)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> removeBuildingByRewardedAd(int id) {
    return service.removeBuildingByRewardedAd(id)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * reroll and rerollFree map to the rerandom and rerandom_by_rewarded_ad endpoints respectively;
   * both return a BalanceModel.
   */
  public static Single<Response<BalanceModel>> reroll(int buildingId) {
    return service.rerandomBuilding(buildingId)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<BalanceModel>> rerollFree(int buildingId) {
    return service.rerandomBuildingByRewardedAd(buildingId)
                  .subscribeOn(Schedulers.io());
  }
}
