package fensalix.sleep.network.model.receipt

import com.google.gson.annotations.SerializedName

/**
 * Body of POST receipts/restore: what the user gives to find a purchase again (its order id, the
 * buyer's email or the receipt itself) and the device asking.
 */
class RestoreReceipt(
  @SerializedName("device_token") val deviceToken: String?,
  @SerializedName("order_id") val orderId: String?,
  @SerializedName("email") val email: String?,
  @SerializedName("receipt") val receipt: String?,
) {
  constructor(receipt: String?, deviceToken: String?) : this(deviceToken, null, null, receipt)
}
