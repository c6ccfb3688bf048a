/*
 * Static facade that forwards analytics calls from the Cocos2dx game to MobclickAgent, TCAgent,
 * the Kochava Tracker and FirebaseAnalytics. Init sets up Firebase, TalkingData and Kochava, then
 * registers the online-config and app-exit listeners on the UI thread. Each logging method takes
 * the current Cocos2dx activity, does nothing if it is null, and posts its SDK calls to the UI
 * thread. Shared static state gates the optional SDKs: Firebase events are skipped while
 * mFirebaseAnalytics is null, and Kochava events are sent only after initKochavaSDK succeeded and
 * the Tracker reports itself configured.
 */
package com.umeng.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.seltenix.frame.ui.ActivityManager;
import com.seltenix.frame.utils.Log;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;

import org.cocos2dx.lib.ApplicationInfo;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UMMobclickController
{
	/**
	 * Scratch map for onEventValue, which fills it with one entry and clears it after the
	 * MobclickAgent and TCAgent calls; only touched inside runnables on the UI thread.
	 */
	private static HashMap<String,String> valueMap = new HashMap<String,String>();
	private static boolean isActive = true;
	/**
	 * Set only when initKochavaSDK finds a non-empty app key; every Kochava send checks it
	 * together with Tracker.isConfigured().
	 */
	private static boolean isKochavaInit = false;
	/**
	 * Null until initFirebaseSDK runs, so events logged before Init reach the other SDKs but skip
	 * Firebase.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
	
	//友盟在线参数更新回调
	private static UmengOnlineConfigureListener m_sOnlineListener = new UmengOnlineConfigureListener() {

		@Override
		public void onDataReceived(JSONObject data) {
			// Only logs the received JSON; the C++ side gets just the event name
			// "onUpdateOnlineConfig" and must read values through getConfigParams.
			Log.d("UMMobclickController", "onUpdateOnlineConfig=" + data);				
			Cocos2dxHelper.sendCustomEventToCpp("onUpdateOnlineConfig");
		}
	};
	
	/**
	 * 初始化firebase引擎
	 */
	public static void initFirebaseSDK(Activity appAct) {
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(appAct);
	}
	
	/**
	 * 初始化TalkingdataSdk
	 */
	public static void initTalkingDatgaSDK(Context context) {
		String appkey = ApplicationInfo.getInfoByKey("WelritixAppKey");
		String channel = ApplicationInfo.getInfoByKey("myChannel");
		// A missing or empty app key skips TalkingData init entirely; the channel is passed as
		// read, even if empty.
		if(!TextUtils.isEmpty(appkey)){
			TCAgent.init(context, appkey, channel);
			Log.e("测试","welriTix 初始化完毕");
		}
	}
	
	/**
	 * 初始化kochava
	 * @param context
	 */
	public static void initKochavaSDK(Context context) {
		String appkey = ApplicationInfo.getInfoByKey("kochavaAppKey");
		// Same rule as TalkingData: without a key, isKochavaInit stays false and every Kochava
		// send below is skipped.
		if(!TextUtils.isEmpty(appkey)){
			isKochavaInit = true;
			com.kochava.base.Tracker.configure(new com.kochava.base.Tracker.Configuration(context).setAppGuid(appkey).setLogLevel(3));
			Log.e("测试","kochava 初始化完毕");
		}
	}

	// 热云统计未接入，保留空实现
	public static void initReYunSDK(Context context) {
	}
	
	private static ActivityManager.OnAppExitListener m_sAppExitListener = new ActivityManager.OnAppExitListener() {
	
		@Override
		public void onAppExit() {
			Activity activity = Cocos2dxHelper.getActivity();
			if( activity != null ) {
				// Exceptions are caught and printed so an error in onKillProcess does not stop the
				// exit listener.
				try{
					MobclickAgent.onKillProcess(activity);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	public static void Init()
	{
		Activity activity = Cocos2dxHelper.getActivity();
		// With no activity nothing is initialized, so later calls still reach MobclickAgent and
		// TCAgent but not Firebase or Kochava.
		if( activity != null ) {
			initFirebaseSDK(activity);
			initTalkingDatgaSDK(activity);
			initKochavaSDK(activity);
			
			// The listeners are registered asynchronously on the UI thread, after the three SDK
			// inits have run on the caller's thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					OnlineConfigAgent.getInstance().setOnlineConfigListener(m_sOnlineListener);	
					ActivityManager.getInstance().addOnAppExitListener(m_sAppExitListener);
				}
			});		    
		}
	}
	
	public static void setDebugMode(final boolean bEnable) 
	{	
		// Runs on the caller's thread and toggles debug output for both MobclickAgent and the
		// online config agent.
		Log.d("UMMobclickController", "setDebugMode=" + String.valueOf(bEnable));
		
		MobclickAgent.setDebugMode(bEnable);
		OnlineConfigAgent.getInstance().setDebugMode(bEnable);
	}
	
	public static void Resume() {
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					MobclickAgent.onResume(activity);
					TCAgent.onResume(activity);//talking data
					
					if (!isActive) {
						isActive = true;
					}
				}
			});			
		}
	}
	
	public static void Pause() {
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					MobclickAgent.onPause(activity);
					TCAgent.onPause(activity);
				}
			});		
		}
	}

	public static void beginLogPageView(final String pageName) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					MobclickAgent.onPageStart(pageName);
					TCAgent.onPageStart(activity, pageName);
					
					// Memory info is collected only when the "isShowMemory" value is exactly
					// "true".
					if("true".equals(ApplicationInfo.getInfoByKey("isShowMemory"))){
						ApplicationInfo.getMemeryInfo(activity, pageName, "open");
					}
					Bundle params = new Bundle();
					params.putString("pageName", pageName);
					if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("pageName", params);
				}
			});			
		}
	}

	public static void endLogPageView(final String pageName) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					MobclickAgent.onPageEnd(pageName);
					TCAgent.onPageEnd(activity, pageName);
					// Firebase gets the same "pageName" event with the same bundle as
					// beginLogPageView, so start and end look alike there.
					if("true".equals(ApplicationInfo.getInfoByKey("isShowMemory"))){
						ApplicationInfo.getMemeryInfo(activity, pageName, "closed");
					}
					Bundle params = new Bundle();
					params.putString("pageName", pageName);
					if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("pageName", params);
				}
			});	
		}
	}	

		
	public static void event(final String eventId,final String label) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					Log.e("UMMobclickController_event", "eventId :"+eventId+",label :"+label);
					// A null or empty label picks the one-argument overloads and a Firebase bundle
					// keyed "eventId"; e.g. event("shop","") logs Firebase event "shop" with
					// {eventId: "shop"}. The Kochava send passes the label as given in both
					// branches.
					if(TextUtils.isEmpty(label)){
						try{
							MobclickAgent.onEvent(activity, eventId);
							TCAgent.onEvent(activity, eventId);
							if (isKochavaInit && com.kochava.base.Tracker.isConfigured())
								com.kochava.base.Tracker.sendEvent(eventId,label);
							
							Bundle params = new Bundle();
							params.putString("eventId", eventId);
							if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
						}catch (Exception e){}
					}
					else{
						try{
							MobclickAgent.onEvent(activity, eventId, label);	
							TCAgent.onEvent(activity, eventId, label);
							if (isKochavaInit && com.kochava.base.Tracker.isConfigured()) 
								com.kochava.base.Tracker.sendEvent(eventId,label);
							
							Bundle params = new Bundle();
							params.putString("label", label);
							if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
						}catch (Exception e){}
					}
				}
			});			
		}
	}
	
	public static void onEventValue(final String eventId,final int Value) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					try {
						Log.e("UMMobclickController_onEventValue", "eventId :"+eventId+",Value :"+Value);
						// Example: onEventValue("level", 12) puts {level: "12"} in valueMap, sends
						// MobclickAgent the int 12, gives TCAgent the label "duration:12" and
						// gives Firebase the bundle {level: "12"}.
						String value = String.valueOf(Value);
						valueMap.put(eventId, value);
						MobclickAgent.onEventValue(activity, eventId, valueMap, Value);
						TCAgent.onEvent(activity, eventId, "duration:"+Value, valueMap);
						// Cleared before Kochava and Firebase, which don't use the map, so the
						// next call starts with an empty map.
						valueMap.clear();
						if (isKochavaInit && com.kochava.base.Tracker.isConfigured()) 
							com.kochava.base.Tracker.sendEvent(eventId,Value+"");
						
						Bundle params = new Bundle();
						params.putString(eventId, Value+"");
						if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
		
	public static void beginEvent(final String eventId)
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					try{
						// Starts a MobclickAgent timed event, while TCAgent only records a plain
						// event; Kochava and Firebase get eventId as both key and value.
						MobclickAgent.onEventBegin(activity, eventId);
						TCAgent.onEvent(activity, eventId);
						if (isKochavaInit && com.kochava.base.Tracker.isConfigured()) 
							com.kochava.base.Tracker.sendEvent(eventId,eventId);
						
						Bundle params = new Bundle();
						params.putString(eventId, eventId);
						if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
						
					}catch (Exception e){}
				}
			});	
		}
	}

	public static void endEvent(final String eventId) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					try{
						// Ends the MobclickAgent timed event begun by beginEvent with the same
						// eventId; TCAgent records another plain event.
						MobclickAgent.onEventEnd(activity, eventId);
						TCAgent.onEvent(activity, eventId);
						if (isKochavaInit && com.kochava.base.Tracker.isConfigured()) 
							com.kochava.base.Tracker.sendEvent(eventId,eventId);
						
						Bundle params = new Bundle();
						params.putString(eventId, eventId);
						if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
					}catch (Exception e){}
				}
			});
		}
	}

	public static void beginEventWithLabel(final String eventId, final String label)
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// No Kochava send here, and SDK exceptions are not caught inside this
					// runnable.
					MobclickAgent.onEventBegin(activity, eventId, label);
					TCAgent.onEvent(activity, eventId, label);
					
					Bundle params = new Bundle();
					params.putString(eventId, eventId);
					if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
				}
			});
		}
	}
	
	public static void endEventWithLabel(final String eventId, final String label) 
	{
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onEventEnd(activity, eventId, label);
					TCAgent.onEvent(activity, eventId, label);
					
					Bundle params = new Bundle();
					params.putString(eventId, eventId);
					// The Firebase bundle holds eventId and label, each stored under its own value
					// as the key.
					params.putString(label, label);
					if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(eventId, params);
				}
			});
		}
	}
	
	public static void updateOnlineConfig() 
	{
		Log.d("UMMobclickController", "updateOnlineConfig");
		Activity activity = Cocos2dxHelper.getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					Log.d("UMMobclickController", "updateOnlineConfig start");
					// Requests a refresh on the UI thread; the result comes back through
					// m_sOnlineListener only if Init registered it.
					OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
				}
			});
		}		
	}
		
	public static String getConfigParams(final String keyStr) 
    {
		// Runs on the caller's thread and returns whatever OnlineConfigAgent holds for keyStr
		// without requesting a refresh.
		Context ctx = Cocos2dxActivity.getContext();
        return OnlineConfigAgent.getInstance().getConfigParams(ctx, keyStr);
    }
}
