/*
 * Static entry points for circle and participation requests, each delegating to CircleService from
 * the injected Retrofit and subscribing on the io scheduler, so the call leaves the calling thread
 * and starts only when subscribed. Results come back as raw Responses, leaving status and body
 * checks to callers. Most methods pass their arguments straight through; updateCircle and
 * checkBreakStreak are the ones that reshape or rename the call.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

import fensalix.sleep.models.circle.BreakStreakResultModel;
import fensalix.sleep.models.circle.Circle;
import fensalix.sleep.models.circle.CircleUserInvitedWrapper;
import fensalix.sleep.models.circle.CircleWrapper;
import fensalix.sleep.models.circle.Participation;
import fensalix.sleep.models.circle.ParticipationWrapper;
import fensalix.sleep.network.config.RetrofitConfig;

public class CircleNao {
  /**
   * Created once when the class loads and shared by every method.
   */
  private static final CircleService service = RetrofitConfig.getInjectedRetrofit().create(CircleService.class);

  public static Single<Response<Void>> leaveCircle(int id) {
    return service.leaveCircle(id)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> updateParticipation(int id, ParticipationWrapper wrapper) {
    return service.updateParticipation(id, wrapper)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * Wraps the circle in a new CircleWrapper for the body and takes the path id from
   * circle.getCircleId(), so the circle must carry the id of an existing circle.
   */
  public static Single<Response<Circle>> updateCircle(Circle circle) {
    return service.updateCircle(circle.getCircleId(), new CircleWrapper(circle))
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Circle>> createCircle(CircleWrapper wrapper) {
    return service.createCircle(wrapper)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Participation>>> fetchParticipations(int id) {
    return service.fetchParticipations(id)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Circle>> fetchMyCircle() {
    return service.fetchMyCircle()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Participation>>> fetchCircleParticipations(int id) {
    return service.fetchCircleParticipations(id)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<List<Circle>>> fetchCircles() {
    return service.fetchCircles()
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Participation>> inviteUser(int circleId, CircleUserInvitedWrapper wrapper) {
    return service.inviteUser(circleId, wrapper)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * Passes circleId first and participationId second to the service; both are ints, so swapping
   * them would still compile and the request would go out with the ids reversed.
   */
  public static Single<Response<Participation>> acceptParticipation(int circleId, int participationId) {
    return service.acceptParticipation(circleId, participationId)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> cancelInvitation(int id) {
    return service.cancelInvitation(id)
                  .subscribeOn(Schedulers.io());
  }

  public static Single<Response<Void>> removeParticipant(int id) {
    return service.removeParticipant(id)
                  .subscribeOn(Schedulers.io());
  }

  /**
   * Named checkBreakStreak here, but it calls the service's breakCircleStreak with the wrapper
   * unchanged.
   */
  public static Single<Response<BreakStreakResultModel>> checkBreakStreak(CircleWrapper wrapper) {
    return service.breakCircleStreak(wrapper)
                  .subscribeOn(Schedulers.io());
  }
}
