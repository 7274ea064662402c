package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * A push token and the platform that issued it (0 FCM, 2 Mi push).
 */
public class PushToken {
    @SerializedName("platform") private int platform;
    @SerializedName("device_token") private String deviceToken;

    public PushToken(int platform, String deviceToken) {
        this.platform = platform;
        this.deviceToken = deviceToken;
    }
}
