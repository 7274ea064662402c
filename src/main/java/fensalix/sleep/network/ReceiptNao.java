package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import fensalix.sleep.models.ReceiptModel;
import fensalix.sleep.network.model.receipt.RestoreReceipt;
import fensalix.sleep.modules.STComponent;

/**
 * Purchase receipts: tying the premium receipt to the signed-in user, and finding a receipt again
 * on another install.
 */
public class ReceiptNao {
  interface ReceiptService {
    @POST("receipts")
    Single<Response<Void>> uploadReceipt(@Body Map<String, Object> receipt);

    @POST("receipts/restore")
    rx.Observable<Response<ReceiptModel>> restore(@Body RestoreReceipt restoreReceipt);
  }

  private static final ReceiptService service = STComponent.INSTANCE.getS3Retrofit().create(ReceiptService.class);

  public static Single<Response<Void>> uploadReceipt(int userId, String rememberToken, String receipt) {
    Map<String, Object> body = new HashMap<>();
    body.put("user_id", userId);
    body.put("remember_token", rememberToken);
    body.put("receipt", receipt);
    return service.uploadReceipt(body)
                  .subscribeOn(Schedulers.io());
  }

  public static rx.Observable<Response<ReceiptModel>> restore(RestoreReceipt restoreReceipt) {
    // RestoreDialog answers with its alerts and closes in the subscriber: on the main thread.
    return service.restore(restoreReceipt)
                  .subscribeOn(rx.schedulers.Schedulers.io())
                  .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }
}
