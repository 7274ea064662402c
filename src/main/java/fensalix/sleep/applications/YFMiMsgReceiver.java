/*
 * Handles push SDK callbacks. Pass-through messages and arrived notification messages both go
 * through handleNotification, which builds a local notification from literal or resource-key text.
 * A successful register result, whether it comes from the command callback or the register
 * callback, stores the registration id as the push token and sends it to the server when a user is
 * logged in. Other successful commands only record their arguments in fields of this receiver.
 */
package fensalix.sleep.applications;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;

import fensalix.sleep.models.PushModel;
import fensalix.sleep.network.SleepApiService;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.notification.SleepANManager;

public class YFMiMsgReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        for (Map.Entry<String, String> entry : message.getExtra().entrySet()) {
        }
        // Pass-through and arrived notification messages share one path, so both produce a local
        // notification.
        handleNotification(context, message.getExtra());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        handleNotification(context, message.getExtra());
    }

    // Builds the notification text from literal values or localized string resource keys
    private void handleNotification(Context context, Map<String, String> map) {
        String title = map.get("title");
        String title_key = map.get("title_loc_key");
        String body = map.get("body");
        String body_key = map.get("loc_key");
        String body_args_str = map.get("body_loc_args");
        // Starts as an empty array, so a body key without args is formatted with no arguments.
        String []body_args = new String[]{};
        if (body_args_str != null) {
            JsonParser parser = new JsonParser();
            // body_loc_args must be a JSON array of strings; each element becomes one format
            // argument, so '["3","5"]' gives {"3","5"}, and a value that is not an array makes the
            // cast throw.
            JsonArray args_array = (JsonArray)parser.parse(map.get("body_loc_args"));
            body_args = new String[args_array.size()];
            for (int i = 0; i < args_array.size(); ++i) {
                body_args[i] = args_array.get(i).getAsString();
            }
        }
        String noti_title = "";
        String noti_body = "";
        // A literal title takes priority over a title key; when neither is present the title stays
        // empty.
        if (title != null) {
            noti_title = title;
        } else if (title_key != null) {
            // The key is looked up as a string resource name in this package; an unknown name
            // gives id 0 and an empty title.
            int titleId = context.getResources().getIdentifier(title_key, "string", context.getPackageName());
            noti_title = titleId != 0 ? context.getString(titleId) : "";
        }
        if (body != null) {
            noti_body = body;
        } else if (body_key != null) {
            int bodyId = context.getResources().getIdentifier(body_key, "string", context.getPackageName());
            // The args fill the resource's format slots: a resource "%1$s of %2$s" with ["3","5"]
            // yields "3 of 5".
            noti_body = bodyId != 0 ? context.getString(bodyId, (Object[]) body_args) : "";
        }
        SleepANManager.sendNotification(context, noti_title, noti_body);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only a zero result code is acted on; any other result leaves the stored state
            // unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                SUDataManager sudm = CoreDataManager.getSuDataManager();
                sudm.setMipushToken(mRegId);
                // This is the same store-and-upload step as in onReceiveRegisterResult, so the
                // token is saved whichever callback reports the registration.
                updateUserPlatformAndToken(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time supplies two arguments, a start and an end, which are kept as given.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                SUDataManager sudm = CoreDataManager.getSuDataManager();
                sudm.setMipushToken(mRegId);
                updateUserPlatformAndToken(mRegId);
            }
        }
    }

    // Sends the push token to the server for a logged-in user
    private void updateUserPlatformAndToken(String token) {
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        // Only a positive user id triggers the upload; otherwise the token is only kept locally by
        // setMipushToken.
        if (sudm.getUserId() > 0) {
            PushModel pushModel = new PushModel(2, token);
            SleepApiService.updateFcmToken(sudm.getUserId(), pushModel)
                    .subscribe(new Subscriber<Response<Void>>() {
                        @Override
                        public void onNext(Response<Void> response) {
                            if (response.isSuccessful()) {
                            }
                            // The subscriber drops itself after the first response, and errors are
                            // ignored, so a failed upload is not retried here.
                            unsubscribe();
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

}
