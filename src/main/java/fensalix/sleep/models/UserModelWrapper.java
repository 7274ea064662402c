package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The request body around a user update.
 */
public class UserModelWrapper {
    @SerializedName("user") private UserModel user;

    public UserModelWrapper(UserModel user) {
        this.user = user;
    }
}
