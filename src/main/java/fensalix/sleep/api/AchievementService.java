package fensalix.sleep.api;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fensalix.sleep.models.Achievement;
import fensalix.sleep.modules.STComponent;

/**
 * Achievements for the RxJava 1 screens: the list (judge=true lets the server unlock what the
 * user has reached) and reporting an achievement as reached. Answers arrive on the main thread,
 * where every caller updates its views.
 */
public class AchievementService {
  interface Api {
    @GET("achievements")
    Observable<Response<List<Achievement>>> getAchievements(@Query("judge") boolean judge);

    @PUT("achievements/{aid}/unlock")
    Observable<Response<Void>> reportAchievement(@Path("aid") int aid);
  }

  private static final Api api = STComponent.INSTANCE.getS3Retrofit().create(Api.class);

  public static Observable<Response<List<Achievement>>> getAchievements(boolean judge) {
    return api.getAchievements(judge)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<Response<Void>> reportAchievement(int achievementId) {
    return api.reportAchievement(achievementId)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
  }
}
