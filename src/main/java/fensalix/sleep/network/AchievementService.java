/*
 * Declares the achievement HTTP calls that Retrofit implements; paths resolve against the base URL
 * of the Retrofit that creates it, and each Single emits the raw Response, so callers check the
 * status themselves.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import fensalix.sleep.models.Achievement;

/**
 * The interface for retrofit to obtain achievements from the given URL.
 */
public interface AchievementService {

  @PUT("achievements/{aid}/claim")
  Single<Response<Void>> claimAchievement(@Path("aid") int aid);

  @GET("achievements")
  Single<Response<List<Achievement>>> fetchAchievements(@Query("judge") boolean judge);

  @PUT("achievements/{aid}/unlock")
  Single<Response<Void>> unlockAchievement(@Path("aid") int aid);
}
