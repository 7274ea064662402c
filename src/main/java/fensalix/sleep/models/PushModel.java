/*
 * Gson payload pairing a platform code with a device token, serialized under platform and
 * device_token.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

public class PushModel {
	@SerializedName("platform")
	int platform;
	@SerializedName("device_token")
	String deviceToken;

	public PushModel(int platform, String deviceToken) {
		this.platform = platform;
		this.deviceToken = deviceToken;
	}
}
