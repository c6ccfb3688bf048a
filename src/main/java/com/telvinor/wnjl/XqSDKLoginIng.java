/*
 * Shows a "logging in" screen for the uid, username and token sent by XqSDKLogin, animates a
 * scroll view and then passes uid and token to XqSDKManager.sdkLogin. ScrollRunnable runs on a
 * main-thread Handler every 1 ms: it slides the view down to y 0, counts ticks there, slides it
 * back up and, past -180, ends the login once. The change-account button clears mUid and sets
 * isNeedIntercept, which stops both the close broadcast and sdkLogin, and reopens login with
 * auto-login off. Closing restarts XqSDKManager's activity and finishes this one.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltenix.frame.utils.Log;
import com.seltenix.wan.Platform;
import com.telvinor.wnjl.lib.XqRes;

public class XqSDKLoginIng extends Activity {
	private Activity context;
	private ScrollView scrollView = null;
	private ProgressDialog mProgress = null;
	private String mUsename;
	private String mToken;
	private String mUid;
	private int scrollVal;
	private Platform platform;
	/**
	 * Makes the end-of-animation step run only once.
	 */
	private boolean isClose;
	private boolean isNeedIntercept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = "";
		isNeedIntercept = false;
		context = this;
		
		Bundle data = getIntent().getExtras();
		mUid = data.getString("uid");
		mUsename = data.getString("username");
		mToken = data.getString("token");	
		platform = data.getParcelable("platform");
		
		if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		loadLoginIng();
		Log.e("测试","XqSDKLoginIng onCreate");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed, so the screen cannot be left during the animation.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadLoginIng() {
		// 加载登录中布局
		View viewData = LayoutInflater.from(context).inflate(
				XqRes.getResofR(context).getLayout("xq_login_ing"), null);
		setContentView(viewData);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 文字
		TextView tView = (TextView) viewData.findViewById(XqRes.getResofR(
				context).getId("logining_text"));
		tView.setText(mUsename
				+ getString(XqRes.getResofR(context).getString("login_ing_2")));

		// 菊花
		View pView = viewData.findViewById(XqRes.getResofR(context).getId(
				"logining_progressBar"));
		mProgress = new ProgressDialog(context);
		mProgress.setCancelable(false);
		mProgress.setView(pView);

	
		scrollVal = 0;
		scrollView = (ScrollView) viewData.findViewById(XqRes.getResofR(context).getId("logining_scroll"));
		// Starts 180 px above its position; from -180, at 5 px per tick, it reaches 0 in 36 ticks.
		scrollView.setY(scrollView.getY()-180);
	    handler.post(ScrollRunnable); 
	    
		// 切换账号按钮
		Button lButton = (Button) viewData.findViewById(XqRes.getResofR(context).getId("logining_changeBt"));
		lButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mUid = "";
						isNeedIntercept = true;
						Log.e("测试", "切换账号拦截");
						closeLoginIng();
						// The value 1 makes XqSDKLogin skip auto-login.
						XqSDKManager.getInstance().startLogin(1, platform);
					}
				});

	}
	
	private final Handler handler = new Handler(); 
    private Runnable ScrollRunnable = new Runnable() {
        public void run() {  	
        	// First about 1001 ticks are counted at y >= 0, then the view rises 5 px per tick
        	// until y is below -180.
        	if (scrollVal > 1000) {
        		if (scrollView.getY() < -180) {
        			if (!isClose) {
        				Log.e("测试", "这里调用到了");
        				if (!isNeedIntercept) {
            				closeLoginIng();
            			}
        				
        				// sdkLogin runs only while a non-empty uid remains, which the
        				// change-account button prevents.
        				if (mUid != "" && mUid.length()> 0) {
        					XqSDKManager.getInstance().sdkLogin(mUid, mToken);
        				}
        				isClose = true;
					}
        			return;
				}else {
					scrollView.setY(scrollView.getY() - 5);
				}  
    		}else {
				if (scrollView.getY() >= 0) {
					scrollVal++;
				}else {
					scrollView.setY(scrollView.getY() + 5);
				}
			}
           handler.postDelayed(this,1);
        }  
    };

	public  void closeLoginIng() {
		Log.e("测试", "关闭closeLoginIng ");
		// 发通知
		if(!isNeedIntercept){
			Intent intent = new Intent();
			intent.setAction("com.turing.login.colose");
			sendBroadcast(intent);
		}
		removeLoginIng();	
	}

	private void removeLoginIng() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		// Starts the activity class that XqSDKManager holds, then finishes this screen.
		Intent intent = new Intent(this,XqSDKManager.getInstance().getActivity().getClass());
        context.startActivity(intent);
		context.finish();
	}
}
