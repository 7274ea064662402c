package fensalix.sleep.network;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST password_resets: the email that gets the validation code.
 */
public class PasswordResetRequestWrapper {
  @SerializedName("email") private String email;

  public PasswordResetRequestWrapper(String email) {
    this.email = email;
  }
}
