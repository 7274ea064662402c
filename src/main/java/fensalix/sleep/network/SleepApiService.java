/*
 * Wraps three user endpoints on the STComponent S3 client, each returning an RxJava 1 Observable
 * of the Retrofit Response. Each method only subscribes on the IO scheduler, so the caller chooses
 * the thread it observes on and checks the HTTP status itself.
 */
package fensalix.sleep.network;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;
import rx.schedulers.Schedulers;

import fensalix.sleep.models.AvatarResponse;
import fensalix.sleep.models.IntercomHashModel;
import fensalix.sleep.models.PushModel;
import fensalix.sleep.modules.STComponent;

/**
 * The user calls of the RxJava 1 screens: avatar upload, the Intercom hash and the push token.
 */
public class SleepApiService {
  interface Api {
    /**
     * Sent as a multipart body: the caller builds the avatar part, including its field name and
     * file data.
     */
    @Multipart
    @PUT("users/{user_id}")
    Observable<Response<AvatarResponse>> uploadAvatar(@Path("user_id") int userId, @Part MultipartBody.Part avatar);

    /**
     * The platform query is fixed in the path; userId fills {id}, e.g. 42 gives
     * users/42/intercom_hash?platform=android.
     */
    @GET("users/{id}/intercom_hash?platform=android")
    Observable<Response<IntercomHashModel>> fetchIntercomHash(@Path("id") int userId);

    @PUT("users/{user_id}/device_token")
    Observable<Response<Void>> updateFcmToken(@Path("user_id") int userId, @Body PushModel token);
  }

  private static final Api api = STComponent.INSTANCE.getS3Retrofit().create(Api.class);

  public static Observable<Response<AvatarResponse>> uploadAvatar(int userId, MultipartBody.Part avatar) {
    return api.uploadAvatar(userId, avatar)
              .subscribeOn(Schedulers.io());
  }

  public static Observable<Response<IntercomHashModel>> fetchIntercomHash(int userId) {
    return api.fetchIntercomHash(userId)
              .subscribeOn(Schedulers.io());
  }

  public static Observable<Response<Void>> updateFcmToken(int userId, PushModel token) {
    return api.updateFcmToken(userId, token)
              .subscribeOn(Schedulers.io());
  }
}
