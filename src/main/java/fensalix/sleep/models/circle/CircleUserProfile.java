package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * A CircleUserProfile as the server sends it.
 */
public class CircleUserProfile {
    @SerializedName("id") private int id;
}
