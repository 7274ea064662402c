package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a receipt sent or restored: the receipt token that marks the user premium.
 */
public class ReceiptModel {
    @SerializedName("receipt_token") private String receiptToken;

    public String getReceiptToken() { return receiptToken; }
}
