/*
 * Wraps the feedback list and creation endpoints in Rx observables, in the same way as
 * FbDetailNao. The static initializer runs once, when the class is initialized, so the base URL,
 * including any system property override, is fixed at that point. Both methods subscribe on a new
 * thread and observe on the Android main thread, so subscribers may touch views directly.
 */
package fensalix.utils.helpdesk.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fensalix.utils.helpdesk.models.feedback.FeedbackModel;
import fensalix.utils.helpdesk.models.feedback.FeedbackWrapper;
import fensalix.utils.helpdesk.tools.RetrofitConfig;

public class FeedbackNao {

    private static FeedbackService feedbackService;

    static {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitConfig.getEndPoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        feedbackService = retrofit.create(FeedbackService.class);
    }

    public static Observable<Response<List<FeedbackModel>>> getAllFeedback(int project_id, int user_id, String user_token) {
        return feedbackService.getAllFeedback(project_id, user_id, user_token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Response<FeedbackModel>> postNewFeedback(FeedbackWrapper feedback) {
        // The token travels inside the wrapper body here, not as a query parameter.
        return feedbackService.postNewFeedback(feedback)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
