package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * A CircleUser as the server sends it.
 */
public class CircleUser {
    @SerializedName("id") private int id;
}
