/*
 * Declares, for Retrofit, the two HTTP calls on a feedback item's replies, both on the path
 * feedbacks/{feedback_id}/replies. The GET sends project, user and token as query parameters,
 * while the POST carries them inside the ReplyWrapper body. Each returns the full Response, so
 * callers can check status codes.
 */
package fensalix.utils.helpdesk.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import fensalix.utils.helpdesk.models.reply.ReplyModel;
import fensalix.utils.helpdesk.models.reply.ReplyWrapper;

public interface FbDetailService {

    @GET("feedbacks/{feedback_id}/replies")
    Observable<Response<List<ReplyModel>>> getAllReplies(@Path("feedback_id") int feedback_id,
                                                         @Query("project_id") int project_id,
                                                         @Query("user_id") int user_id,
                                                         @Query("authenticate_token") String user_token);

    @POST("feedbacks/{feedback_id}/replies")
    Observable<Response<ReplyModel>> postNewReply(@Path("feedback_id") int feedback_id, @Body ReplyWrapper reply);

}
