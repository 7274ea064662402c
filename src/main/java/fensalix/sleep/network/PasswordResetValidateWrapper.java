package fensalix.sleep.network;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT password_resets/{validation_code}: the new password.
 */
public class PasswordResetValidateWrapper {
  @SerializedName("password") private String password;

  public PasswordResetValidateWrapper(String password) {
    this.password = password;
  }
}
