package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an avatar upload.
 */
public class AvatarResponse {
    @SerializedName("avatar") private String avatarUrl;

    public String getAvatarUrl() { return avatarUrl; }
}
