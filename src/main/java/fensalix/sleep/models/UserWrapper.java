/*
 * Builds the nested user object Gson serializes for sign-up and sign-in, with the credentials kept
 * in a private static class that callers cannot reach.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-up and sign-in body, {user:{email,password,name}}; a null name is left out.
 */
public class UserWrapper {
    @SerializedName("user") private Credentials user;

    public UserWrapper(String email, String password, String name) {
        this.user = new Credentials(email, password, name);
    }

    /**
     * Static, so it can be created without an enclosing instance, and only this wrapper's
     * constructor creates it.
     */
    private static class Credentials {
        @SerializedName("email") private String email;
        @SerializedName("password") private String password;
        @SerializedName("name") private String name;

        Credentials(String email, String password, String name) {
            this.email = email;
            this.password = password;
            this.name = name;
        }
    }
}
