/*
 * Static entry points for the user-account HTTP calls. Each method forwards its arguments to the
 * matching UserService method and returns the resulting Single, with its subscription moved onto a
 * scheduler, so callers never build requests themselves. The single UserService proxy is created
 * once, when the class is initialised, from the Retrofit that RetrofitConfig.getS3Retrofit
 * returns. Every result is a Response wrapper, so the caller reads the status code and body
 * itself. Nothing is sent until the Single is subscribed.
 */
package fensalix.sleep.network;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MultipartBody;

import retrofit2.Response;

import fensalix.sleep.models.ChangeEmail;
import fensalix.sleep.models.ChangePassword;
import fensalix.sleep.models.IntercomHashModel;
import fensalix.sleep.models.UserInfoModel;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.models.UserModelWrapper;
import fensalix.sleep.models.UserWrapper;
import fensalix.sleep.models.circle.CircleUser;
import fensalix.sleep.models.circle.CircleUserProfile;
import fensalix.sleep.network.config.RetrofitConfig;

public class UserNao {


    /**
     * Built in the static initialiser, so getS3Retrofit must be able to supply a Retrofit when
     * UserNao is first touched. A failure there surfaces as an initialisation error of the class.
     */
    private static final UserService userService = RetrofitConfig.getS3Retrofit().create(UserService.class);

    public static Single<Response<UserModel>> getUser(int user_id){
        // subscribeOn(Schedulers.io()) runs the blocking call on the IO pool. With no observeOn,
        // the result also arrives on that pool thread, so UI work needs the caller's own
        // observeOn. This holds for every method here except checkAgeScreenCode.
        return userService.getUser(user_id).subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> updateUser(int user_id, UserModelWrapper wrapper){
        // updateUser and the three NoRender update methods all map to the same PUT
        // users/{user_id}?no_render=true endpoint, so at this layer they differ only in name.
        return userService.updateUser(user_id, wrapper).subscribeOn(Schedulers.io());
    }

    public static Single<Response<UserModel>> changePassword(int user_id, ChangePassword wrapper){
        // Unlike the other account updates, the password change returns a UserModel body.
        return userService.changePassword(user_id, wrapper).subscribeOn(Schedulers.io());
    }

    /**
     * Unlike the rest, this subscribes on a new thread and delivers on the main thread; keep both and
     * their order if callers rely on where the result arrives.
     */
    public static Single<Response<Void>> checkAgeScreenCode(String email, String code){
        return userService.checkAgeScreenCode(email, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<Response<Void>> checkEmailAvailable(String email){
        // The Response carries no body, so availability can only be judged from the status code.
        return userService.checkEmailAvailable(email)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> submitReferralCode(int user_id, String code){
        return userService.submitReferralCode(user_id, code)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> clearHistory(int user_id, String password){
        // The password is sent as a query parameter of a DELETE request, as
        // UserService.clearHistory declares.
        return userService.clearHistory(user_id, password)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<IntercomHashModel>> getIntercomHash(int user_id){
        return userService.getIntercomHash(user_id)
                .subscribeOn(Schedulers.io());
    }
    public static Single<Response<CircleUserProfile>> getCircleUserProfile(int user_id, String today){
        // today is passed through unchanged as the today query parameter, in whatever format the
        // caller supplies.
        return userService.getCircleUserProfile(user_id, today)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<UserModel>> createUser(UserWrapper wrapper){
        return userService.createUser(wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<UserModel>> signIn(UserWrapper wrapper){
        // signIn and createUser take the same UserWrapper shape, and both return a UserModel body.
        return userService.signIn(wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> signOut(){
        // Nothing identifies the session here; it depends on whatever the HTTP client attaches to
        // the request.
        return userService.signOut()
                .subscribeOn(Schedulers.io());
    }

    /**
     * requestPasswordReset POSTs to password_resets, and validatePasswordReset PUTs to
     * password_resets/{validation_code} on the same resource path.
     */
    public static Single<Response<Void>> requestPasswordReset(PasswordResetRequestWrapper wrapper){
        return userService.requestPasswordReset(wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<CircleUser>> searchUser(String email){
        // The email goes as the email query parameter of users/search, and a CircleUser body comes
        // back.
        return userService.searchUser(email)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> updateUserAccountNoRender(int user_id, UserModelWrapper wrapper){
        return userService.updateUserAccountNoRender(user_id, wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> changeEmail(int user_id, String email, String password){
        // The email and password are wrapped into one ChangeEmail body here, so callers pass plain
        // strings.
        return userService.changeEmail(user_id, new ChangeEmail(email, password))
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> updateUserSettingsNoRender(int user_id, UserModelWrapper wrapper){
        return userService.updateUserSettingsNoRender(user_id, wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> updateUserProfileNoRender(int user_id, UserModelWrapper wrapper){
        return userService.updateUserProfileNoRender(user_id, wrapper)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> updateDeviceToken(int user_id, UserInfoModel model){
        // The UserInfoModel becomes the PUT body for users/{user_id}/device_token.
        return userService.updateDeviceToken(user_id, model)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<UserModel>> uploadAvatar(int userId, MultipartBody.Part part){
        // The part must already carry its form field name, because UserService declares @Part
        // without a name.
        return userService.uploadAvatar(userId, part)
                .subscribeOn(Schedulers.io());
    }

    public static Single<Response<Void>> validatePasswordReset(String oid, PasswordResetValidateWrapper wrapper){
        // oid fills the {validation_code} path segment, and the wrapper is the PUT body.
        return userService.validatePasswordReset(oid, wrapper)
                .subscribeOn(Schedulers.io());
    }
}
