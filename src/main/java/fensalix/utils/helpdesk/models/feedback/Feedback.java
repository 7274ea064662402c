/*
 * Request body for a new feedback item, serialized by Gson under the listed JSON names.
 */
package fensalix.utils.helpdesk.models.feedback;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.helpdesk.tools.NotProguard;

@NotProguard
public class Feedback {

    @SerializedName("project_id")
    int project_id;

    @SerializedName("user_id")
    int user_id;

    @SerializedName("os_version")
    String os_version;

    @SerializedName("device_model")
    String device_model;

    @SerializedName("fb_type")
    int fb_type;

    @SerializedName("project_version")
    int project_version;

    @SerializedName("content")
    String content;

    /**
     * Sets only the type and the text. Until setupOtherInfos runs, the ints are sent as 0 and the
     * null strings are left out by a default Gson.
     */
    public Feedback(int fb, String feedback) {
        fb_type = fb;
        content = feedback;
    }

    /**
     * Fills the remaining fields in place, so call it before the wrapper is posted.
     */
    public void setupOtherInfos(int p_id, int u_id, String os, String d_model, int p_version) {
        project_id = p_id;
        user_id = u_id;
        os_version = os;
        device_model = d_model;
        project_version = p_version;
    }
}
