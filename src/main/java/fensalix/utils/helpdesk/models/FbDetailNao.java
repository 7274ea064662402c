/*
 * Wraps the reply endpoints of one feedback thread in Rx observables. A static initializer builds
 * a Retrofit client from RetrofitConfig's endpoint with Gson and RxJava adapters, and each static
 * method forwards to the generated FbDetailService. Each request runs off the main thread, and its
 * result is delivered on the Android main thread.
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

import fensalix.utils.helpdesk.models.reply.ReplyModel;
import fensalix.utils.helpdesk.models.reply.ReplyWrapper;
import fensalix.utils.helpdesk.tools.RetrofitConfig;

public class FbDetailNao {

    private static FbDetailService fbDetailService;

    static {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitConfig.getEndPoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        fbDetailService = retrofit.create(FbDetailService.class);
    }

    public static Observable<Response<List<ReplyModel>>> getAllReplies(int project_id, int user_id, String user_token, int feedback_id) {
        // Arguments are reordered here: the service takes feedback_id first, as the path segment,
        // followed by the query values.
        return fbDetailService.getAllReplies(feedback_id, project_id, user_id, user_token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Response<ReplyModel>> postNewReply(int feedback_id, ReplyWrapper reply) {
        // Runs on the io scheduler, whereas getAllReplies starts a new thread for each
        // subscription.
        return fbDetailService.postNewReply(feedback_id, reply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
