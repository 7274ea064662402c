/*
 * Builds a Retrofit client once, when the class loads, and exposes listing and creating feedback
 * as Observables. Each Observable runs its request on a new thread and delivers results on the
 * Android main thread. Both calls go through the FeedbackService proxy created in the static
 * block, so the endpoint from RetrofitConfig applies to both.
 */
package fensalix.utils.models;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fensalix.utils.models.feedback.FeedbackModel;
import fensalix.utils.models.feedback.FeedbackWrapper;
import fensalix.utils.tools.RetrofitConfig;

public class FeedbackNao {
    private static FeedbackService feedbackService;

    static {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitConfig.getEndPoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        feedbackService = retrofit.create(FeedbackService.class); //建立一個遠端服務物件
    }

    public static Observable<Response<List<FeedbackModel>>> getAllFeedback(
            int project_id,
            int user_id,
            String user_token) {
        return feedbackService.getAllFeedback(project_id, user_id, user_token).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The token and the user and project ids all travel inside the wrapper's JSON body, so no
     * other arguments are needed here.
     */
    public static Observable<Response<FeedbackModel>> postNewFeedback(FeedbackWrapper wrapper) {
        return feedbackService.postNewFeedback(wrapper)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
