/*
 * Top-level POST body for feedbacks: the token sits beside a nested object, giving
 * {"authenticate_token": ..., "feedback": {...}}.
 */
package fensalix.utils.helpdesk.models.feedback;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.helpdesk.tools.NotProguard;

@NotProguard
public class FeedbackWrapper {

    @SerializedName("authenticate_token")
    String authenticateToken;

    @SerializedName("feedback")
    Feedback feedback;

    public FeedbackWrapper(String authenticateToken, Feedback feedback) {
        this.authenticateToken = authenticateToken;
        this.feedback = feedback;
    }
}
