/*
 * Builds one Retrofit client when the class is first loaded and exposes the reply requests for a
 * feedback item as RxJava Observables. Each method forwards to the FbDetailService proxy. The
 * request runs off the UI thread, and results arrive on the Android main thread. Nothing is sent
 * until a caller subscribes.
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

import fensalix.utils.models.reply.ReplyModel;
import fensalix.utils.models.reply.ReplyWrapper;
import fensalix.utils.tools.RetrofitConfig;

public class FbDetailNao {
    private static FbDetailService fbDetailService;

    static {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitConfig.getEndPoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        fbDetailService = retrofit.create(FbDetailService.class); //建立一個遠端服務物件
    }

    public static Observable<Response<List<ReplyModel>>> getAllReplies(
            int project_id,
            int user_id,
            String user_token,
            int feedback_id) {
        // The service takes feedback_id first, so the arguments are reordered here, while callers
        // pass it last.
        return fbDetailService.getAllReplies(feedback_id ,project_id, user_id, user_token).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Response<ReplyModel>> postNewReply(
            int feedback_id,
            ReplyWrapper reply
    ) {
        // Because the result type is Response, an HTTP error status arrives through onNext with
        // isSuccessful false, and only network or conversion failures reach onError.
        return fbDetailService.postNewReply(feedback_id, reply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
