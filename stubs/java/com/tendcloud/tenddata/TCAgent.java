// Stand-in for TalkingData's TCAgent (not served where a Maven build can use it): each call is logged
// under the tag "TCAgent"; nothing is sent anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init " + appKey + " " + channel);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onPageStart(Context context, String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		Log.i(TAG, "onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, ?> map) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + map);
	}
}
