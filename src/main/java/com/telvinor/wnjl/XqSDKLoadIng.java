/*
 * Shows a loading screen of four dots and lights one orange at a time while the rest stay gray,
 * then hands control back to the SDK manager. A Runnable reposts itself on a Handler every 100 ms.
 * After 16 steps it tells the manager that loading is over, starts a new activity of the class the
 * manager holds, and finishes itself. onDestroy removes pending posts so the animation stops with
 * the activity.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.seltenix.frame.utils.Log;
import com.telvinor.wnjl.lib.XqRes;

public class XqSDKLoadIng extends Activity {
	
	private Activity context;
	
	private final Handler handler = new Handler();
	
	private ImageView[] imageViews = new ImageView[4];
	/**
	 * The index of the orange dot; it is advanced before each redraw, so the first frame lights
	 * index 1 and the dots then cycle 2, 3, 0, 1.
	 */
	private int jumpIndex = 0;
	/**
	 * Counts animation steps and decides when the loading screen closes.
	 */
	private int timeIndex = 0;
	private Runnable ScrollRunnable = new Runnable() {
		public void run() {
			// Runs 1 to 16 see timeIndex 0 to 15 and animate; the 17th run sees 16 and closes,
			// about 1.6 s in, since the first post is immediate and each later one waits 100 ms.
			if(timeIndex > 15) {
				// 重置
				timeIndex = 0;
				closeLoadIng();
			}else {
				if(jumpIndex < imageViews.length - 1) {
					jumpIndex = jumpIndex + 1;
				}else {
					jumpIndex = 0;
				}
				timeIndex=timeIndex+1;
				setCurImage();
				//每100ms重复执行此runnable
				handler.postDelayed(this, 100);
			}
		};	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);
		
		context = this;

		// Unlike the exit screen, sensor portrait is kept here instead of being forced to fixed
		// portrait.
		if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		}else if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横屏
		}else if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖屏
		}else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		}
		
	    loadLoadIng();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending post so the runnable cannot repaint views or start another activity
		// after this one is gone.
		handler.removeCallbacks(ScrollRunnable);
	}
	
	private void loadLoadIng() {
		Log.e("测试", "111111111111111");
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(XqRes.getResofR(context).getLayout("xq_loading"), null);
		setContentView(view);
		// Makes the window fill the screen in both directions after the content is set.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 画点
		ImageView view1 = (ImageView)view.findViewById(XqRes.getResofR(context).getId("loading_point1"));
		ImageView view2 = (ImageView)view.findViewById(XqRes.getResofR(context).getId("loading_point2"));
		ImageView view3 = (ImageView)view.findViewById(XqRes.getResofR(context).getId("loading_point3"));
		ImageView view4 = (ImageView)view.findViewById(XqRes.getResofR(context).getId("loading_point4"));
		
		imageViews[0] = view1;
		imageViews[1] = view2;
		imageViews[2] = view3;
		imageViews[3] = view4;
	    // All four slots must be filled before this post, because setCurImage dereferences every
	    // element of the array.
	    handler.post(ScrollRunnable);
	}
	
	public void closeLoadIng() {
		XqSDKManager.getInstance().loadIngOver();
		// 启动SDK管理器记录的Activity
		Intent i = new Intent(this,XqSDKManager.getInstance().getActivity().getClass());
		context.startActivity(i);
		context.finish();
	}
	
	private void setCurImage() {
		// Exactly one dot, the one at jumpIndex, gets the orange image on each step, and every
		// other dot is reset to gray.
		for (int i = 0; i < imageViews.length; i++) {
			if(i == jumpIndex) {
				imageViews[i].setImageResource(XqRes.getResofR(context).getDrawable("xq_point_orange"));
			}else {
				imageViews[i].setImageResource(XqRes.getResofR(context).getDrawable("xq_point_gray"));
			}
		}
	}

	

}
