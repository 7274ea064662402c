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
   * Every method wraps the matching CircleService call unchanged and then chains p.
   */
  private static final CircleService service = RetrofitConfig.getInjectedRetrofit().b(CircleService.class);

  public static Single<Response<Void>> leaveCircle(int id) {
    return service.leaveCircle(id)
                  .p(Schedulers.b());
  }

  public static Single<Response<Void>> updateParticipation(int id, ParticipationWrapper wrapper) {
    return service.updateParticipation(id, wrapper)
                  .p(Schedulers.b());
  }

  /**
   * Sends the circle wrapped in a new CircleWrapper, using its own getCircleId as the path id.
   * Build it from an existing circle, not an unsaved one.
   */
  public static Single<Response<Circle>> updateCircle(Circle circle) {
    return service.updateCircle(circle.getCircleId(), new CircleWrapper(circle))
                  .p(Schedulers.b());
  }

  public static Single<Response<Circle>> createCircle(CircleWrapper wrapper) {
    return service.createCircle(wrapper)
                  .p(Schedulers.b());
  }

  /**
   * fetchParticipations and fetchCircleParticipations are separate service calls, even though both
   * take an int id and return a participation list.
   */
  public static Single<Response<List<Participation>>> fetchParticipations(int id) {
    return service.fetchParticipations(id)
                  .p(Schedulers.b());
  }

  public static Single<Response<Circle>> fetchMyCircle() {
    return service.fetchMyCircle()
                  .p(Schedulers.b());
  }

  public static Single<Response<List<Participation>>> fetchCircleParticipations(int id) {
    return service.fetchCircleParticipations(id)
                  .p(Schedulers.b());
  }

  public static Single<Response<List<Circle>>> fetchCircles() {
    return service.fetchCircles()
                  .p(Schedulers.b());
  }

  public static Single<Response<Participation>> inviteUser(int circleId, CircleUserInvitedWrapper wrapper) {
    return service.inviteUser(circleId, wrapper)
                  .p(Schedulers.b());
  }

  /**
   * Needs both the circle id and the participation id.
   */
  public static Single<Response<Participation>> acceptParticipation(int circleId, int participationId) {
    return service.acceptParticipation(circleId, participationId)
                  .p(Schedulers.b());
  }

  public static Single<Response<Void>> cancelInvitation(int id) {
    return service.cancelInvitation(id)
                  .p(Schedulers.b());
  }

  public static Single<Response<Void>> removeParticipant(int id) {
    return service.removeParticipant(id)
                  .p(Schedulers.b());
  }

  /**
   * No id is passed here; everything the call needs travels in the wrapper.
   */
  public static Single<Response<BreakStreakResultModel>> breakCircleStreak(CircleWrapper wrapper) {
    return service.breakCircleStreak(wrapper)
                  .p(Schedulers.b());
  }
}
