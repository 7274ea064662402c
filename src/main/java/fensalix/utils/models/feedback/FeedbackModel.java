/*
 * Feedback entry as returned by the server, read by Gson from the list and create responses, with
 * the JSON id mapped to feedback_id.
 */
package fensalix.utils.models.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import fensalix.utils.tools.NotProguard;

@NotProguard
public class FeedbackModel {
    @SerializedName("id")
    int feedback_id;

    @SerializedName("content")
    String content;

    @SerializedName("fb_type")
    int fb_type;


    @SerializedName("updated_at")
    Date updated_at;

    public int getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(int feedback_id) {
        this.feedback_id = feedback_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFb_type() {
        return fb_type;
    }

    public void setFb_type(int fb_type) {
        this.fb_type = fb_type;
    }

    /**
     * Exposes the timestamp as epoch milliseconds. updated_at must be set first, by Gson or the
     * setter, because the getter dereferences it.
     */
    public long getUpdated_at() {
        return updated_at.getTime();
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = new Date(updated_at);
    }

}
