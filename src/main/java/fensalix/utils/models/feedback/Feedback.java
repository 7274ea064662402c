/*
 * Outgoing feedback entry, serialized by Gson under the feedback key of FeedbackWrapper using the
 * snake_case names in SerializedName.
 */
package fensalix.utils.models.feedback;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.tools.NotProguard;

@NotProguard
public class Feedback {
    @SerializedName("device_model")
    String device_model;

    @SerializedName("os_version")
    String os_version;

    @SerializedName("project_id")
    int project_id;

    @SerializedName("project_version")
    int project_version;

    @SerializedName("user_id")
    int user_id;

    @SerializedName("fb_type")
    int fb_type;

    @SerializedName("content")
    String content;



    /**
     * Only the type and the text are set here, and setupOtherInfos fills in the rest. Until then
     * the ints serialize as 0, and Gson's default settings leave the null strings out of the JSON.
     */
    public Feedback(int fb, String feedback) {
        fb_type = fb;
        content = feedback;
    }

    public void setupOtherInfos(int p_id,
                                int u_id,
                                String os,
                                String d_model,
                                int p_version
    ) {
        project_id = p_id;
        user_id = u_id;
        os_version = os;
        device_model = d_model;
        project_version = p_version;
    }

}
