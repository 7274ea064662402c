package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * A Participation as the server sends it.
 */
public class Participation {
    @SerializedName("id") private int id;
}
