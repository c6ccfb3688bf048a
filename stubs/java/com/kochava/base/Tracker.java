// Stand-in for Kochava's Tracker (not served where a Maven build can use it): configure keeps the app
// GUID; events are logged under the tag "Kochava"; nothing is sent anywhere.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker {
	private static final String TAG = "Kochava";
	private static Configuration configuration;

	public static void configure(Configuration config) {
		configuration = config;
		Log.i(TAG, "configure " + config.appGuid + " logLevel " + config.logLevel);
	}

	public static boolean isConfigured() {
		return configuration != null;
	}

	public static void sendEvent(String eventName, String eventData) {
		Log.i(TAG, "sendEvent " + eventName + " " + eventData);
	}

	public static class Configuration {
		private String appGuid;
		private int logLevel;

		public Configuration(Context context) {
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}
	}
}
