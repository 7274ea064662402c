/*
 * Declares the feedback list and create endpoints for Retrofit, both on the relative path
 * feedbacks.
 */
package fensalix.utils.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import fensalix.utils.models.feedback.FeedbackModel;
import fensalix.utils.models.feedback.FeedbackWrapper;

public interface FeedbackService {

    /**
     * Sends a request such as feedbacks?project_id=3&user_id=7&authenticate_token=..., with each
     * parameter taken from the matching argument.
     */
    @GET("feedbacks")
    Observable<Response<List<FeedbackModel>>> getAllFeedback(
            @Query("project_id") int project_id,
            @Query("user_id") int user_id,
            @Query("authenticate_token") String user_token
            );

    @POST("feedbacks")
    Observable<Response<FeedbackModel>> postNewFeedback(@Body FeedbackWrapper wrapper);

}
