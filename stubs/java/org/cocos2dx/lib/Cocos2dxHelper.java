// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the game's C++ side is not here, so each custom
// event is logged (tag "Cocos2dxHelper") where the engine would hand it to C++.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";

	public static Activity getActivity() {
		return (Activity) Cocos2dxActivity.getContext();
	}

	public static void sendCustomEventToCpp(String event) {
		Log.i(TAG, event);
	}
}
