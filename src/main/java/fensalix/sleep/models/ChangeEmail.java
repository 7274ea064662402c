package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of an email change, confirmed by the password.
 */
public class ChangeEmail {
    @SerializedName("email") private String email;
    @SerializedName("password") private String password;

    public ChangeEmail(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
