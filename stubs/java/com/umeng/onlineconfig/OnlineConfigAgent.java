// Stand-in for Umeng's online-config agent: no config server can be reached here, so it holds no
// parameters, and an update reports an empty parameter set to the listener. Calls are logged under the
// tag "OnlineConfigAgent".
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OnlineConfigAgent {
	private static final String TAG = "OnlineConfigAgent";
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();
	private final JSONObject params = new JSONObject();
	private UmengOnlineConfigureListener listener;

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
		this.listener = listener;
	}

	public void setDebugMode(boolean enable) {
		Log.i(TAG, "setDebugMode " + enable);
	}

	public void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig: no config server reachable, " + params.length() + " parameters");
		if (listener != null) {
			listener.onDataReceived(params);
		}
	}

	public String getConfigParams(Context context, String key) {
		return params.optString(key, "");
	}
}
