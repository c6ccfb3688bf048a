/*
 * Holds the SDK's one shared state (host activity, screen orientation, server type, app id and the
 * game's callback) and turns each SDK step into an activity launch that carries a Bundle of
 * extras. xqSDKStart must run first, because every start method launches from the stored activity
 * and every result forwards to the stored CPIntegrAPI. The screens call back into this same
 * instance to report load, login, pay and exit results. Those results reach the game only when a
 * callback was given.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.seltenix.wan.Platform;

/**
 * sdk管理类
 *  @ClassName: XqSDKManager 
 *  @Description: sdk管理类
 */
public class XqSDKManager {
	/**
	 * Only the value 1 selects the production host in getCurUrl, and any other value selects the
	 * development host. It is set only by xqSDKStart.
	 */
	private int curUrlType = 1;	 // 请求服务器地址类型:1:正式站  其他:开发站
	private Activity context;
	private static XqSDKManager sdkManager;
	private CPIntegrAPI cpApi = null;	//cp接口
	private String mAppId;
	private int screenOrentation;
    /**
     * 单例模式
     * @return
     */
	public static XqSDKManager getInstance() {
        // The instance is created on first use and then reused, so every screen sees the state
        // that xqSDKStart stored.
        if (sdkManager == null) {
        	sdkManager = new XqSDKManager();
        }
        return sdkManager;
    }
	
	/**
	 * sdk启动
	 *@Title: xqSDKStart 
	 *@return void
	 */
	public void xqSDKStart(Activity context, int screenOrentation, int urlType, CPIntegrAPI cpApi) {
		// The fields are stored before startLoadIng runs, because that method builds its Intent
		// from the stored activity.
		this.context = context;
		this.screenOrentation = screenOrentation;
		this.cpApi = cpApi;
		this.curUrlType = urlType;
		// Only the two landscape constants are passed through. Any other value, such as
		// SCREEN_ORIENTATION_UNSPECIFIED, falls back to portrait, and the pay screen repeats this
		// choice by reading getScreenOrentation.
		if (screenOrentation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
    		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		//横竖屏
    	}else if (screenOrentation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);		//横竖屏
		} else {
    		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		startLoadIng();
	}
	
	public String getCurUrl() {
		// The development host is the default. For example, urlType 0 keeps this address, while 1
		// replaces it with the production one.
		String curUrl = "https://dev.sdk-host.example/index.php?";
		if (curUrlType == 1) {	//正式站
			curUrl = "https://www.sdk-host.example/index.php?";
		}
		return curUrl;
	}
	
	public int getScreenOrentation() {
		return screenOrentation;
	}
	
	public Activity getActivity() {
		return context;
	}
	
	public void startLoadIng() {
		Intent login = new Intent(context, XqSDKLoadIng.class);
		context.startActivity(login);
	}
	
	public void loadIngOver() {
		// Results are dropped silently while no CPIntegrAPI is set, as before xqSDKStart or when
		// null was passed.
		if (cpApi != null) {
			cpApi.sdkLoadIngOver();
		}
	}

	/**
	 *@Title: startLogin 
	 *@Description: 启动登录界面 
	 *@return void
	 */
	public void startLogin(int antoLogin, Platform platform) {
		Bundle bundle = new Bundle(); 
		// Extras are passed under these literal keys, so the receiving screen has to read the same
		// names.
		bundle.putInt("antoLogin", antoLogin);
		bundle.putParcelable("platform", platform); 
		
		Intent login = new Intent(context, XqSDKLogin.class);
		login.putExtras(bundle);
		context.startActivity(login);
	}
	
	/**
	 *@Title: startRegist 
	 *@return void
	 */
	public void startRegist(Platform platform) {
		Intent regist = new Intent(context, XqSDKRegist.class);
		 Bundle bundle = new Bundle(); 
		 bundle.putParcelable("platform", platform);
		 regist.putExtras(bundle);
		context.startActivity(regist);
	}
	
	/**
	 *@Title: startLoginIng 
	 *@Description: 启动登录loading界面 
	 *@param uid 用户uid
	 *@param username 平台账号
	 *@param token
	 *@return void
	 */
	public void startLoginIng(String uid, String username, String token, Platform platform) {
		Bundle bundle = new Bundle(); 
		bundle.putString("uid", uid);
		bundle.putString("username", username);
		bundle.putString("token", token);
		bundle.putParcelable("platform", platform);
		Intent loading = new Intent(context, XqSDKLoginIng.class);
		loading.putExtras(bundle);
		context.startActivity(loading);
	}
	
	/** 
	 *@Title: startPay 
	 *@Description: 启动充值界面 
	 *@return void
	 */
	public void startPay(int s_id, int p_id, String acc, float price, String mSubject, String mBody, String mNotify_url, String appId, String remark, String sProductID, String sConsumeStreamID) {
		// Kept so that getAppId returns the app id of the most recent payment once the pay screen
		// has started.
		mAppId = appId;
		Bundle bundle = new Bundle(); 
		bundle.putInt("s_id", s_id);
		bundle.putInt("p_id", p_id);
		bundle.putString("acc", acc);
		bundle.putFloat("price", price);
		bundle.putString("mSubject", mSubject);
		bundle.putString("mBody", mBody);
		bundle.putString("mNotify_url", mNotify_url);
		bundle.putString("appId", appId);
		bundle.putString("remark", remark);
		bundle.putString("sProductID", sProductID);
		bundle.putString("sConsumeStreamID", sConsumeStreamID);
		Intent pay = new Intent(context, XqSDKPay.class);
		pay.putExtras(bundle);
		context.startActivity(pay);
	}
	public void startExit() {
		Intent exit = new Intent(context, XqSDKExit.class);
		context.startActivity(exit);
	}
	
	public String getAppId() {
		return mAppId;
	}
	
	public void payCloseProgress() {
		// Reaches the open pay screen through its static reference, and does nothing while no pay
		// screen has been created.
		if (XqSDKPay.myContext != null) {
			XqSDKPay.myContext.closeProgress();
		}
	}
	
	public void payOver(String sProductId, String sConsumeStreamId, String sUserID, String sOrderId) {
		if (cpApi != null) {
			cpApi.sdkPayOver(sProductId, sConsumeStreamId, sUserID, sOrderId);
		}
	}
	
	public void payCancel() {
		if (cpApi != null) {
			cpApi.sdkPayCancel();
		}
	}
	
	public void payFail(String code, String msg) {
		if (cpApi != null) {
			cpApi.sdkPayFail(code, msg);
		}
	}
	
	public void showPayOver(String sProductId, String sConsumeStreamId, String sUserID, String sOrderId) {
		// Shows the success dialog on the pay screen, which then reports payOver back through this
		// manager to the game.
		XqSDKPay.payOver(sProductId, sConsumeStreamId, sUserID, sOrderId);
	}
	
	public void payClose() {
		if (cpApi != null) {
			cpApi.sdkPayClose();
		}
	}
	
	public void sdkLogin(String uid, String token) {
		if (cpApi != null) {
			cpApi.sdkLoginOver(uid, token);
		}
	}
	public void sureExit() {
		// Finishes the login screen through its static reference before the game is told the exit
		// was confirmed.
		XqSDKLogin.myContext.finish();
		if (cpApi != null) {
			cpApi.sdkSureExit();
		}
	}
	
	/**
	 * The game implements this to receive each SDK result, and each method is called from the
	 * matching forwarder above.
	 */
	public interface CPIntegrAPI {
		void sdkLoadIngOver();
		void sdkLoginOver(String uid, String token);
		void sdkPayOver(String sProductId, String sConsumeStreamId, String sUserID, String sOrderId);
		void sdkPayClose();
		void sdkPayCancel();
		void sdkPayFail(String code, String msg);
		void sdkSureExit();		//SDK退出确定
	}
}
