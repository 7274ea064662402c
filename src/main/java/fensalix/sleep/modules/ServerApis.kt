package fensalix.sleep.modules

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import fensalix.sleep.models.ReceiptModel
import fensalix.sleep.models.UserModel
import fensalix.sleep.models.UserWrapper
import fensalix.sleep.network.model.receipt.RestoreReceipt

/**
 * The server calls made from coroutines (STComponent.restApi()).
 */
interface RestApi {
  @POST("users")
  suspend fun signUp(@Body wrapper: UserWrapper): Response<UserModel>
}

/**
 * Purchase receipts from coroutines (STComponent.receiptApi()): tying the premium receipt to the
 * signed-in user, and finding a purchase again.
 */
class ReceiptApi(private val service: Service) {
  interface Service {
    @POST("receipts")
    suspend fun claimReceipt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Unit>

    @POST("receipts/restore")
    suspend fun restoreReceipt(@Body restoreReceipt: RestoreReceipt): Response<ReceiptModel>
  }

  suspend fun claimReceipt(userId: Int, rememberToken: String?, receipt: String?): Response<Unit> =
    service.claimReceipt(mapOf("user_id" to userId, "remember_token" to rememberToken, "receipt" to receipt))

  suspend fun restoreReceipt(restoreReceipt: RestoreReceipt): Response<ReceiptModel> =
    service.restoreReceipt(restoreReceipt)
}
