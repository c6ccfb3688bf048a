/*
 * Defines what a platform must provide to the game: lifecycle hooks, login, logout, payment,
 * product queries and player info are all abstract. The concrete result methods turn login and
 * payment outcomes into events for the C++ side. Each result method passes alternating names and
 * values to sendToGame, which builds a JSON object whose first key is event and sends its text
 * through Cocos2dxHelper. Subclasses need SetActivity to have been called before they use
 * appActivity, because it stays null until then.
 */
package com.seltenix.onlinegeneral;

import android.content.Intent;

import com.seltenix.frame.utils.Log;
import com.seltenix.onlinegeneral.test.TestListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * 平台基类：游戏调用的接口，以及把登录、支付结果交给游戏（C++）的回调
 */
public abstract class BasePlatform {
	private static final String TAG = BasePlatform.class.getName();
	protected Cocos2dxActivity appActivity;
	protected boolean isUseSuperActivityResult = false;
	protected boolean isUseSuperNewIntent = false;

	public void SetActivity(Cocos2dxActivity appActivity) {
		this.appActivity = appActivity;
	}

	public abstract boolean isCanGetUserName();

	public abstract void SetJavaListener(TestListener testListener);

	public abstract void initSDK();

	public abstract void onCreate();

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract boolean onNewIntent(Intent intent);

	public abstract String getPlatform();

	public abstract boolean isLogined();

	public abstract void login(int platformtype);

	public abstract void exit();

	public abstract void logout();

	public abstract void pay(String sProductID, String sConsumeStreamID, String sServerID, String sOrderSign);

	public abstract void AddQueryProductID(String sProductID, float fPrice, String sTitle, String sDescription);

	public abstract void RestorePayment();

	public abstract void SaveUserInfo(int iPlayerID, int iPlayerLevel, String sAcountID, String sUserName,
			String sServerId, String sServerName, String sGroup);

	public abstract String getUserName();

	public abstract void SaveUserPayInfo(float fMoney);

	public abstract void InviteFriends();

	public abstract void RequestFriendsInfo();

	public void loginSuccess(int type, String uid, String token) {
		sendToGame("onLoginSuccess", "type", type, "uid", uid, "token", token);
	}

	public void loginfailed(int type, String msg, int code) {
		sendToGame("onLoginFailed", "type", type, "msg", msg, "code", code);
	}

	public void paySuccess(String sProductId, String sConsumeStreamId, String sUserId, String sOrderId,
			String sReceipt, String sSignature) {
		sendToGame("onPaySuccess", "productId", sProductId, "consumeStreamId", sConsumeStreamId, "userId", sUserId,
				"orderId", sOrderId, "receipt", sReceipt, "signature", sSignature);
	}

	public void payCancel(String msg) {
		sendToGame("onPayCancel", "msg", msg);
	}

	public void payFailed(String msg, int code) {
		sendToGame("onPayFailed", "msg", msg, "code", code);
	}

	/** 结果以 JSON {"event":名称, 各值...} 交给游戏 */
	private static void sendToGame(String event, Object... namesAndValues) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("event", event);
		// Walks the array two items at a time, so five items yield the pairs (0,1) and (2,3), and
		// the trailing name has no value and is dropped.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			// A repeated name overwrites the earlier value but keeps its first position, because
			// LinkedHashMap keeps insertion order. A name that is not a String throws
			// ClassCastException.
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		// The same text is logged under this class's name and then sent, for example
		// {"event":"onPayCancel","msg":...} for payCancel.
		String message = new JSONObject(values).toString();
		Log.i(TAG, message);
		Cocos2dxHelper.sendCustomEventToCpp(message);
	}
}
