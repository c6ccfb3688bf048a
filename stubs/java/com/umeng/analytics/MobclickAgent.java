// Stand-in for Umeng's analytics agent (not served where a Maven build can use it): each call is
// logged under the tag "MobclickAgent"; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean enable) {
		Log.i(TAG, "setDebugMode " + enable);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.i(TAG, "onEventValue " + eventId + " " + map + " " + value);
	}

	public static void onEventBegin(Context context, String eventId) {
		Log.i(TAG, "onEventBegin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		Log.i(TAG, "onEventEnd " + eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		Log.i(TAG, "onEventBegin " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.i(TAG, "onEventEnd " + eventId + " " + label);
	}
}
