/*
 * Declares the Retrofit calls on the feedbacks collection. The GET lists a user's feedback for a
 * project, using a token query parameter, and the POST creates an item from a FeedbackWrapper
 * body. Results are wrapped in Response, so status codes stay visible.
 */
package fensalix.utils.helpdesk.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import fensalix.utils.helpdesk.models.feedback.FeedbackModel;
import fensalix.utils.helpdesk.models.feedback.FeedbackWrapper;

public interface FeedbackService {

    @GET("feedbacks")
    Observable<Response<List<FeedbackModel>>> getAllFeedback(@Query("project_id") int project_id,
                                                             @Query("user_id") int user_id,
                                                             @Query("authenticate_token") String user_token);

    @POST("feedbacks")
    Observable<Response<FeedbackModel>> postNewFeedback(@Body FeedbackWrapper feedback);
}
