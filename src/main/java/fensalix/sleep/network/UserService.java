/*
 * Retrofit interface describing the user, session, password-reset and age-screen endpoints as
 * relative paths under the client's base URL. Each method returns a Single of a Response. With
 * Retrofit's RxJava3 adapter, the request goes out on subscription, non-2xx replies arrive as
 * ordinary Responses, and only network or conversion failures arrive as errors. UserNao, the only
 * caller shown, adds the threading.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import fensalix.sleep.models.ChangeEmail;
import fensalix.sleep.models.ChangePassword;
import fensalix.sleep.models.IntercomHashModel;
import fensalix.sleep.models.UserInfoModel;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.models.UserModelWrapper;
import fensalix.sleep.models.UserWrapper;
import fensalix.sleep.models.circle.CircleUser;
import fensalix.sleep.models.circle.CircleUserProfile;

/**
 * Interface for User API service
 **/

public interface UserService {

    /**
     * Response<Void> discards any body, and the email goes as a query parameter.
     */
    @GET("users/check")
    Single<Response<Void>> checkEmailAvailable(@Query("email") String email);

    @GET("users/{user_id}")
    Single<Response<UserModel>> getUser(@Path("user_id") int user_id);

    /**
     * no_render=true is fixed in the path string and kept alongside the {user_id} substitution.
     * Three more methods below declare this same endpoint.
     */
    @PUT("users/{user_id}?no_render=true")
    Single<Response<Void>> updateUser(@Path("user_id") int user_id, @Body UserModelWrapper wrapper);

    @PUT("users/{user_id}?no_render=true")
    Single<Response<Void>> updateUserAccountNoRender(@Path("user_id") int user_id, @Body UserModelWrapper wrapper);

    @PUT("users/{id}/change_email")
    Single<Response<Void>> changeEmail(@Path("id") int user_id, @Body ChangeEmail changeEmail);

    @PUT("users/{user_id}?no_render=true")
    Single<Response<Void>> updateUserSettingsNoRender(@Path("user_id") int user_id, @Body UserModelWrapper wrapper);

    @PUT("users/{user_id}?no_render=true")
    Single<Response<Void>> updateUserProfileNoRender(@Path("user_id") int user_id, @Body UserModelWrapper wrapper);

    @PUT("users/{user_id}/password")
    Single<Response<UserModel>> changePassword(@Path("user_id") int user_id, @Body ChangePassword changePassword);

    /**
     * A PUT with no body; the code travels only as the referral_code query parameter.
     */
    @PUT("users/{user_id}/referral")
    Single<Response<Void>> submitReferralCode(@Path("user_id") int user_id, @Query("referral_code") String code);

    /**
     * A DELETE with no body; the password goes in the password query string.
     */
    @DELETE("users/{user_id}/clear_history")
    Single<Response<Void>> clearHistory(@Path("user_id") int userId, @Query("password") String password);

    @GET("age_screen_codes/check")
    Single<Response<Void>> checkAgeScreenCode(@Query("email") String email, @Query("code") String code);

    /**
     * platform=android is fixed in the path, and only the id varies.
     */
    @GET("users/{id}/intercom_hash?platform=android")
    Single<Response<IntercomHashModel>> getIntercomHash(@Path("id") int userId);

    /**
     * The Java parameter moment maps to the today query parameter.
     */
    @GET("users/{id}/profile")
    Single<Response<CircleUserProfile>> getCircleUserProfile(@Path("id") int userId, @Query("today") String moment);

    @POST("users")
    Single<Response<UserModel>> createUser(@Body UserWrapper wrapper);

    @POST("password_resets")
    Single<Response<Void>> requestPasswordReset(@Body PasswordResetRequestWrapper wrapper);

    /**
     * Sign-in with the email and password of the wrapped user; the session comes back as a
     * cookie, as it does on sign-up.
     */
    @POST("sessions")
    Single<Response<UserModel>> signIn(@Body UserWrapper wrapper);

    /**
     * No parameters or body; a DELETE on the same sessions path that signIn POSTs to.
     */
    @DELETE("sessions")
    Single<Response<Void>> signOut();

    /**
     * Although the parameter is named user_id, it is sent as the email query parameter.
     */
    @GET("users/search")
    Single<Response<CircleUser>> searchUser(@Query("email") String user_id);

    @PUT("users/{user_id}/device_token")
    Single<Response<Void>> updateDeviceToken(@Path("user_id") int userId, @Body UserInfoModel model);

    @Multipart
    @PUT("users/{user_id}")
    Single<Response<UserModel>> uploadAvatar(@Path("user_id") int userId, @Part MultipartBody.Part part);

    /**
     * The code fills a path segment, so Retrofit URL-encodes it; the wrapper is the body.
     */
    @PUT("password_resets/{validation_code}")
    Single<Response<Void>> validatePasswordReset(@Path("validation_code") String validationCode, @Body PasswordResetValidateWrapper wrapper);
}
