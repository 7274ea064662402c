/*
 * Retrofit declarations for building endpoints, relative to the creating Retrofit's base URL, with
 * building ids substituted into the {id} paths.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.models.BuildingsModel;
import fensalix.sleep.models.ProfileBuilding;

public interface BuildingService {
  /**
   * fetchProfileBuildings and fetchBuildings share GET buildings and differ only in their query
   * parameter, user_id or from_updated_at, and in the JSON shape they decode.
   */
  @GET("buildings")
  Single<Response<List<ProfileBuilding>>> fetchProfileBuildings(@Query("user_id") int userId);

  @GET("buildings")
  Single<Response<BuildingsModel>> fetchBuildings(@Query("from_updated_at") String updatedAt);

  @POST("buildings")
  Single<Response<Building>> createBuilding(@Body BuildingWrapper buildingWrapper);

  @PUT("buildings/{id}")
  Single<Response<Building>> updateBuilding(@Path("id") int buildingId, @Body BuildingWrapper buildingWrapper);

  /**
   * Both removal calls use DELETE on their own subpath; only removeBuilding decodes a BalanceModel
   * body, while the rewarded-ad one discards the body as Void.
   */
  @DELETE("buildings/{id}/remove_building")
  Single<Response<BalanceModel>> removeBuilding(@Path("id") int buildingId);

  @DELETE("buildings/{id}/remove_building_by_rewarded_ad")
  Single<Response<Void>> removeBuildingByRewardedAd(@Path("id") int buildingId);

  @PUT("buildings/{id}/rerandom")
  Single<Response<BalanceModel>> rerandomBuilding(@Path("id") int buildingId);

  @PUT("buildings/{id}/rerandom_by_rewarded_ad")
  Single<Response<BalanceModel>> rerandomBuildingByRewardedAd(@Path("id") int buildingId);
}
