/*
 * Fetches the block type list from the S3 Retrofit on the io scheduler, either as block_types.json
 * or as block_types-gzip.json; both variants decode into the same List of BlockType.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

import fensalix.sleep.models.town.block.BlockType;
import fensalix.sleep.network.config.RetrofitConfig;

public class BlockTypeNao {
  private static final BlockTypeService service = RetrofitConfig.getS3Retrofit().create(BlockTypeService.class);

  public static Single<Response<List<BlockType>>> fetchBlockTypes() {
    return service.fetchBlockTypes()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<BlockType>>> fetchBlockTypesGzip() {
    return service.fetchBlockTypesGzip()
                  .subscribeOn(Schedulers.io());
  }
}
