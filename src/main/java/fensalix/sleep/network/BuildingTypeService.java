/*
 * Retrofit declarations for building type unlocks, orders and lists, which BuildingTypeNao creates
 * on the injected Retrofit.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingTypeOrder;

/**
 * The interface for retrofit to obtain building types and building type orders.
 */
public interface BuildingTypeService {
  @PUT("unlocks/forest_building_type")
  Single<Response<Void>> unlockForestBuildingType();

  @PUT("unlocks/star_building_type")
  Single<Response<Void>> unlockStarBuildingType();

  /**
   * The gid travels as a building_type_gid query parameter on the POST, not in a request body.
   */
  @POST("building_type_orders")
  Single<Response<BuildingTypeOrder>> createBuildingTypeOrder(@Query("building_type_gid") int gid);

  /**
   * Deleting an order by its id returns a BalanceModel body, unlike the Void unlock calls.
   */
  @DELETE("building_type_orders/{id}")
  Single<Response<BalanceModel>> deleteBuildingTypeOrder(@Path("id") int id);

  /**
   * Decodes a bare JSON array of integers.
   */
  @GET("building_types/seen")
  Single<Response<List<Integer>>> fetchSeenBuildingTypes();

  @GET("building_types.json")
  Single<Response<List<BuildingType>>> fetchAllBuildingTypes();
}
