package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a receipt sent or restored: the receipt token that marks the user premium,
 * and the receipts it found.
 */
public class ReceiptModel {
    @SerializedName("receipt_token") private String receiptToken;
    @SerializedName("receipts") private List<String> receipts;

    public String getReceiptToken() { return receiptToken; }
    public List<String> getReceipts() { return receipts; }
}
