package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The device's push token with the app language and the country, sent to the server.
 */
public class UserInfoModel {
    @SerializedName("device_token") private String deviceToken;
    @SerializedName("language") private String language;
    @SerializedName("country") private String country;

    public UserInfoModel(String deviceToken, String language, String country) {
        this.deviceToken = deviceToken;
        this.language = language;
        this.country = country;
    }
}
