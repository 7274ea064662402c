/*
 * Retrofit declarations for the plain and gzip-named building type JSON files, which
 * BuildingTypeNao reads through its S3 Retrofit.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;

import fensalix.sleep.models.BuildingType;

public interface BuildingTypeRawService {
  @GET("building_types.json")
  Single<Response<List<BuildingType>>> fetchBuildingTypes();

  @GET("building_types-gzip.json")
  Single<Response<List<BuildingType>>> fetchBuildingTypesGzip();
}
