package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * A picture held on the server.
 */
public class Photo {
    @SerializedName("url") private String url;

    public Photo(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
}
