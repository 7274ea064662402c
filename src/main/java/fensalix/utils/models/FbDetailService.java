/*
 * Declares the two HTTP calls on a feedback item's replies, which Retrofit turns into requests
 * relative to the configured base URL.
 */
package fensalix.utils.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import fensalix.utils.models.reply.ReplyModel;
import fensalix.utils.models.reply.ReplyWrapper;

public interface FbDetailService {
    /**
     * Credentials travel as query parameters here, while the POST below carries them inside the
     * ReplyWrapper body.
     */
    @GET("feedbacks/{feedback_id}/replies")
    Observable<Response<List<ReplyModel>>> getAllReplies(
            @Path("feedback_id") int feedback_id,
            @Query("project_id") int project_id,
            @Query("user_id") int user_id,
            @Query("authenticate_token") String user_token
            );

    @POST("feedbacks/{feedback_id}/replies")
    Observable<Response<ReplyModel>> postNewReply(
            @Path("feedback_id") int feedback_id,
            @Body ReplyWrapper reply
    );
}
