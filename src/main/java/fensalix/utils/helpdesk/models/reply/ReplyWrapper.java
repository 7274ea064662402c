/*
 * POST body for a new reply. Gson writes the project, user and token at the top level and nests
 * the Reply under reply, whereas the reply GET sends these as query parameters.
 */
package fensalix.utils.helpdesk.models.reply;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.helpdesk.tools.NotProguard;

@NotProguard
public class ReplyWrapper {

    @SerializedName("project_id")
    int project_id;

    @SerializedName("user_id")
    int user_id;

    @SerializedName("authenticate_token")
    String user_token;

    @SerializedName("reply")
    Reply reply;

    public ReplyWrapper(int project_id, int user_id, String user_token, Reply reply) {
        this.project_id = project_id;
        this.user_id = user_id;
        this.user_token = user_token;
        this.reply = reply;
    }
}
