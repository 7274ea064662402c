/*
 * Gson response pairing one town with a balance integer, each read through a getter.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

public class TownModel {
  @SerializedName("town") private Town town;
  @SerializedName("balance") private int balance;

  public Town getTown() {
    return town;
  }

  public int getBalance() {
    return balance;
  }
}
