// Stand-in for the Cocos2d-x template's ApplicationInfo helper: the package name and the
// application's <meta-data> values of the running game activity, and a memory log line.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ApplicationInfo {
	private static final String TAG = "ApplicationInfo";

	public static String getPackageName() {
		Context context = Cocos2dxActivity.getContext();
		return context == null ? "" : context.getPackageName();
	}

	/** The application's meta-data value for key, as text; "" when it has none. */
	public static String getInfoByKey(String key) {
		Context context = Cocos2dxActivity.getContext();
		if (context == null) {
			return "";
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void getMemeryInfo(Activity activity, String page, String state) {
		Runtime runtime = Runtime.getRuntime();
		long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		Log.i(TAG, page + " " + state + ": " + usedKb + " KB in use");
	}
}
