/*
 * Declares the Retrofit endpoints for circles and participations. Each one returns an RxJava 3
 * Single of the full Response, so callers can check the status code and the error body. Circle
 * bodies go inside CircleWrapper, so a draft from CurrentCircle is sent as a circle object nested
 * under the circle key.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import fensalix.sleep.models.circle.BreakStreakResultModel;
import fensalix.sleep.models.circle.Circle;
import fensalix.sleep.models.circle.CircleUserInvitedWrapper;
import fensalix.sleep.models.circle.CircleWrapper;
import fensalix.sleep.models.circle.Participation;
import fensalix.sleep.models.circle.ParticipationWrapper;

/**
 * Circles (sleep groups) and their participations.
 */
public interface CircleService {
  /**
   * The calls that return Response<Void> carry no body, and only the status tells whether they
   * worked.
   */
  @DELETE("circles/{id}/leave")
  Single<Response<Void>> leaveCircle(@Path("id") int circleId);

  @PUT("participations/{id}")
  Single<Response<Void>> updateParticipation(@Path("id") int participationId, @Body ParticipationWrapper wrapper);

  @PUT("circles/{id}")
  Single<Response<Circle>> updateCircle(@Path("id") int circleId, @Body CircleWrapper wrapper);

  /**
   * The body comes from the Circle constructor, so its id is the default 0.
   */
  @POST("circles")
  Single<Response<Circle>> createCircle(@Body CircleWrapper wrapper);

  /**
   * The participations of the given user.
   */
  @GET("users/{id}/participations")
  Single<Response<List<Participation>>> fetchParticipations(@Path("id") int userId);

  @GET("circles/{id}/participations")
  Single<Response<List<Participation>>> fetchCircleParticipations(@Path("id") int circleId);

  /**
   * Returns a single circle rather than a list, unlike fetchCircles.
   */
  @GET("circles/mine")
  Single<Response<Circle>> fetchMyCircle();

  /**
   * The circles that invite the user.
   */
  @GET("circles")
  Single<Response<List<Circle>>> fetchCircles();

  @POST("circles/{id}/participations")
  Single<Response<Participation>> inviteUser(@Path("id") int circleId, @Body CircleUserInvitedWrapper wrapper);

  /**
   * Needs both ids: the circle goes in the first path segment and the participation in the second.
   */
  @PUT("circles/{id}/participations/{pid}/accept")
  Single<Response<Participation>> acceptParticipation(@Path("id") int circleId, @Path("pid") int participationId);

  @DELETE("participations/{id}")
  Single<Response<Void>> cancelInvitation(@Path("id") int participationId);

  /**
   * Deletes a participation by id like cancelInvitation, but through the path with the /remove
   * suffix.
   */
  @DELETE("participations/{id}/remove")
  Single<Response<Void>> removeParticipant(@Path("id") int participationId);

  /**
   * Posts the proposed times in a CircleWrapper and reads back only the will_break_streak flag.
   */
  @POST("circles/break_streak")
  Single<Response<BreakStreakResultModel>> breakCircleStreak(@Body CircleWrapper wrapper);
}
