/*
 * Starts the game activity, then creates a Protocol for it and runs its onCreate, initialises
 * analytics and starts the video ads. On resume it resumes the platform singleton and analytics,
 * and on pause it pauses only analytics.
 */
package com.seltenix.template;

import android.os.Bundle;

import com.seltenix.advertisement.VungleAd;
import com.seltenix.onlinegeneral.Protocol;
import com.seltenix.wan.Platform;
import com.umeng.analytics.UMMobclickController;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：启动平台 SDK、统计和视频广告
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Protocol(this).onCreate();
		UMMobclickController.Init();
		VungleAd.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.getInstance(this).onResume();
		UMMobclickController.Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMMobclickController.Pause();
	}
}
