/*
 * Gson fills this class from one reply of the server's JSON: each field's @SerializedName matches
 * its key, and @NotProguard keeps the names through shrinking. Nothing here sets the fields, so a
 * key missing from the JSON leaves its getter returning null.
 */
package fensalix.utils.helpdesk.models.reply;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import fensalix.utils.helpdesk.tools.NotProguard;

/**
 * One reply of a feedback thread as returned by the server.
 */
@NotProguard
public class ReplyModel {

    @SerializedName("author_avatar")
    String author_avatar;

    @SerializedName("author_name")
    String author_name;

    @SerializedName("updated_at")
    Date updated_at;

    @SerializedName("content")
    String content;

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getContent() {
        return content;
    }
}
