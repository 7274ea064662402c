/*
 * Static entry points for achievement requests, each wrapping the AchievementService call from the
 * injected Retrofit and moving its work onto the io scheduler; nothing is sent until a caller
 * subscribes.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

import fensalix.sleep.models.Achievement;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.Variable;

public class AchievementNao {
  private static final AchievementService service = RetrofitConfig.getInjectedRetrofit().create(AchievementService.class);

  /**
   * Public, mutable and static, so every class reading it shares one value, which starts at false.
   */
  public static Variable<Boolean> achievementUnclaimed = Variable.of(false, true);

  public static Single<Response<Void>> claimAchievement(int achievementId) {
    return service.claimAchievement(achievementId)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Achievement>>> fetchAchievements(boolean judge) {
    return service.fetchAchievements(judge)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> unlockAchievement(int achievementId) {
    return service.unlockAchievement(achievementId)
                  .subscribeOn(Schedulers.io());
  }
}
