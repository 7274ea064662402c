/*
 * Gson fills the key and value strings from JSON, and either stays null when the server leaves it
 * out.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * One cloud config pair.
 */
public class ConstantModel {
    @SerializedName("key") private String key;
    @SerializedName("value") private String value;

    public String getKey() { return key; }
    public String getValue() { return value; }
}
