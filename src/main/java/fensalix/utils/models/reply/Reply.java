/*
 * Reply text, serialized as the nested object {"content": text} inside ReplyWrapper.
 */
package fensalix.utils.models.reply;

import com.google.gson.annotations.SerializedName;

import fensalix.utils.tools.NotProguard;

@NotProguard
public class Reply {
    @SerializedName("content")
    String content;

    public Reply(String reply) {
        content = reply;
    }
}
