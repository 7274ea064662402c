/*
 * Inner reply object, serialized by Gson as a single content field inside ReplyWrapper.
 */
package fensalix.utils.helpdesk.models.reply;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.helpdesk.tools.NotProguard;

@NotProguard
public class Reply {

    @SerializedName("content")
    String content;

    public Reply(String reply) {
        this.content = reply;
    }
}
