/*
 * Receives Tencent XG push callbacks and turns each text message into either a local notification
 * or a custom-message handler call. onTextMessage parses the message content as JSON, copies it
 * with fillMap into nested maps of strings, then branches on whether a "custom" key exists.
 * Notification text comes from literal title and body fields or, failing those, from string
 * resources looked up by key. The other callbacks have empty bodies.
 */
package fensalix.sleep.applications;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.notification.SleepANManager;

public class QQXGPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.e("===", "msg[" + message.getPushChannel() + "] : " + message.toString());
		try {
			// If the content is not valid JSON, the JSONException is caught below and the message
			// is dropped with no further output.
			JSONObject root = new JSONObject(message.getContent());
			Map<String, Object> map = new HashMap<>();
			fillMap(map, root);


			if(!map.containsKey("custom")) {
				// 通知
				String title = null;
				if (map.containsKey("title")) {
					title = String.valueOf(map.get("title"));
				}
				String title_loc_key = null;
				if (map.containsKey("title_loc_key")) {
					title_loc_key = String.valueOf(map.get("title_loc_key"));
				}
				String body = null;
				if (map.containsKey("body")) {
					body = String.valueOf(map.get("body"));
				}
				String loc_key = null;
				if (map.containsKey("loc_key")) {
					loc_key = String.valueOf(map.get("loc_key"));
				}
				// Starts as an empty array so that, when the key is absent, the getString call
				// below gets no format arguments.
				String[] body_loc_args = {};
				if (map.containsKey("body_loc_args")) {
					// fillMap stored the JSON array as its text, e.g. ["3","5"], so Gson parses it
					// again here into the two strings "3" and "5".
					String json = String.valueOf(map.get("body_loc_args"));
					JsonArray array = (JsonArray) new JsonParser().parse(json);
					body_loc_args = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						body_loc_args[i] = array.get(i).getAsString();
					}
				}
				Context applicationContext = context;
				Resources resources = applicationContext.getResources();
				// A literal title wins; otherwise the key is looked up as a string resource, and
				// getIdentifier returning 0 for an unknown key gives an empty title.
				if (title == null) {
					if (title_loc_key != null) {
						int titleId = resources.getIdentifier(title_loc_key, "string", applicationContext.getPackageName());
						title = titleId != 0 ? applicationContext.getString(titleId) : "";
					} else {
						title = "";
					}
				}
				if (body == null) {
					if (loc_key != null) {
						int bodyId = resources.getIdentifier(loc_key, "string", applicationContext.getPackageName());
						// The resource found is used as a format string filled with body_loc_args.
						body = bodyId != 0 ? applicationContext.getString(bodyId, body_loc_args) : "";
					} else {
						body = "";
					}
				}
				SleepANManager.showNotification(applicationContext, title, body);
			}else if (map.containsKey("custom")){
				// fillMap turned a JSON object under "custom" into a HashMap, which is serialized
				// back to JSON with the project's Gson and passed on together with the map itself.
				Map custom = (Map) map.get("custom");
				PushMsgManager.handleCustomMessage(SleepApp.getInstance(),RetrofitConfig.createGson().toJson(custom),custom);
			}
		} catch (JSONException e) {

		}
	}

	// Copies the JSON object into the map; nested objects become nested maps, other values strings
	private void fillMap(Map<String, Object> map, JSONObject object) {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// getJSONObject throws for values that are not objects, and the catch branch then
				// stores the value's string form instead.
				JSONObject jObject = object.getJSONObject(key);
				HashMap<String, Object> newMap = new HashMap<>();
				map.put(key, newMap);
				fillMap(newMap, jObject);
			} catch (JSONException e) {
				try {
					map.put(key, String.valueOf(object.get(key)));
				} catch (JSONException e1) {
				}
			}
		}
	}
}
