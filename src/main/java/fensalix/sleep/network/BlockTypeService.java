/*
 * Retrofit declarations for the two block type JSON files, fetched by name relative to the
 * creating Retrofit's base URL.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;

import fensalix.sleep.models.town.block.BlockType;

public interface BlockTypeService {
  @GET("block_types.json")
  Single<Response<List<BlockType>>> fetchBlockTypes();

  @GET("block_types-gzip.json")
  Single<Response<List<BlockType>>> fetchBlockTypesGzip();
}
