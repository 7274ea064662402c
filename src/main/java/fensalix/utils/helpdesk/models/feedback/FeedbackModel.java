/*
 * Feedback item as returned by the server, filled by Gson from the id, content, fb_type and
 * updated_at fields, with bean accessors for callers.
 */
package fensalix.utils.helpdesk.models.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import fensalix.utils.helpdesk.tools.NotProguard;

@NotProguard
public class FeedbackModel {

    /**
     * The JSON key id maps to this differently named field.
     */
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
     * Returns epoch milliseconds, so updated_at must already be set, by Gson or by setUpdated_at,
     * since the Date is dereferenced directly.
     */
    public long getUpdated_at() {
        return updated_at.getTime();
    }

    /**
     * Inverse of getUpdated_at: wraps epoch milliseconds in a new Date.
     */
    public void setUpdated_at(long updated_at) {
        this.updated_at = new Date(updated_at);
    }
}
