package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of an invitation: the invited user.
 */
public class CircleUserInvitedWrapper {
    @SerializedName("user") private CircleUser user;
}
