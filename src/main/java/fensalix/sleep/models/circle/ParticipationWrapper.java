package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * The request body around one participation.
 */
public class ParticipationWrapper {
    @SerializedName("participation") private Participation participation;
}
