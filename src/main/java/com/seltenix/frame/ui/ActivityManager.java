/*
 * Holds one shared set of exit listeners. AppExit runs each listener, finishes the game activity
 * that Cocos2dxHelper reports if there is one, and then kills this process. Listeners run before
 * anything is torn down.
 */
package com.seltenix.frame.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.LinkedHashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 应用退出管理：退出前通知各监听者，然后结束游戏界面和进程
 */
public class ActivityManager {
	private static ActivityManager instance;
	/**
	 * LinkedHashSet runs listeners in registration order and drops a listener added twice.
	 */
	private final Set<OnAppExitListener> exitListeners = new LinkedHashSet<OnAppExitListener>();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addOnAppExitListener(OnAppExitListener listener) {
		exitListeners.add(listener);
	}

	public void AppExit(Context context) {
		for (OnAppExitListener listener : exitListeners) {
			listener.onAppExit();
		}
		Activity game = Cocos2dxHelper.getActivity();
		if (game != null) {
			game.finish();
		}
		Process.killProcess(Process.myPid());
	}

	public interface OnAppExitListener {
		void onAppExit();
	}
}
