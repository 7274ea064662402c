/*
 * Gson response carrying one town block together with a balance integer, each exposed by a getter.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

public class TownBlockModel {
  @SerializedName("block") private TownBlock block;
  @SerializedName("balance") private int balance;

  public TownBlock getBlock() {
    return block;
  }

  public int getBalance() {
    return balance;
  }
}
