/*
 * Gson response carrying just a single integer price.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

public class TownPriceModel {
  @SerializedName("price") private int price;

  public int getPrice() {
    return price;
  }
}
