package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user hash for the help desk, signed by the server.
 */
public class IntercomHashModel {
    @SerializedName("hash") private String hash;

    public String getHash() { return hash; }
}
