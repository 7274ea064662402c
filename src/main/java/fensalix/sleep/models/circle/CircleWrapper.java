package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * The request body around one circle.
 */
public class CircleWrapper {
    @SerializedName("circle") private Circle circle;

    public CircleWrapper(Circle circle) {
        this.circle = circle;
    }

    /**
     * The circle being created or edited on this device.
     */
    public CircleWrapper(CurrentCircle current) {
        this(current.toCircle());
    }
}
