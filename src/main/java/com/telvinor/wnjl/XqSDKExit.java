/*
 * Shows an exit confirmation screen in an orientation that follows the value reported by the SDK
 * manager. The confirm button and the back key both finish this activity and then call the
 * manager's sureExit. The continue button only finishes the activity.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.telvinor.wnjl.lib.XqRes;

public class XqSDKExit extends Activity {

	private Activity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops a touch outside the window from dismissing the screen, so a stray tap cannot skip
		// the choice.
		setFinishOnTouchOutside(false);
		context = this;
		// Only the two landscape modes are copied; any other value, including sensor portrait,
		// falls back to fixed portrait.
		if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		}else if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		}
		loadExit();
	}
	
	/**
	 * 设置按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			context.finish();
			XqSDKManager.getInstance().sureExit();
			// Returning false reports the key as unhandled, even though the activity has already
			// been finished and the exit confirmed.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// 载入退出确认界面
	private void loadExit() {
		LayoutInflater inflate = LayoutInflater.from(this);
		// The layout and the button ids are looked up by name through XqRes, so those names must
		// exist in the app's resources.
		View view = inflate.inflate(XqRes.getResofR(this).getLayout("xq_sure_exit"), null);
		setContentView(view);
		// 确认退出按钮
		Button exit = (Button)view.findViewById(XqRes.getResofR(context).getId("exitBt"));
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
				XqSDKManager.getInstance().sureExit();
			}
		});
		// 继续游戏按钮
		Button goon = (Button)view.findViewById(XqRes.getResofR(context).getId("goonBt"));
		goon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling the manager, so the exit flow is not confirmed.
				context.finish();
			}
		});
	}
	 

}
