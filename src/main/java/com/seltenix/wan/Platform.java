/*
 * Connects the game to the XqSDKManager login and payment SDK through a single shared Platform.
 * getInstance creates it once and rebinds the activity on each call. onCreate starts the SDK with
 * callbacks that cache the login credentials and report pay success, cancel or failure through the
 * base class. pay looks up a product that AddQueryProductID registered earlier, maps the server ID
 * to a service number, and starts the SDK payment. isCheckTimeout is set by pay and cleared by
 * every SDK pay callback. If it is still set when onResume runs, the payment is treated as
 * cancelled after a delay.
 */
package com.seltenix.wan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seltenix.frame.utils.Log;
import com.seltenix.onlinegeneral.BasePlatform;
import com.seltenix.onlinegeneral.test.TestListener;
import com.telvinor.wnjl.XqSDKManager;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.lib.ApplicationInfo;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class Platform extends BasePlatform implements Parcelable {
	/**
	 * Builds a fresh instance through the protected Parcel constructor, separate from the
	 * getInstance singleton.
	 */
	public static final Creator<Platform> CREATOR = new Parcelable.Creator<Platform>() {
		@Override
		public Platform createFromParcel(Parcel in) {
			return new Platform(in);
		}

		@Override
		public Platform[] newArray(int size) {
			return new Platform[size];
		}
	};
	public static boolean isNeedLoginCallback = false;// 是否登陆回调
	public static boolean isNeedPayCallback = false; // 是否支付回调判定
	public static boolean isNeedIntercept = false; // 微信，QQ，sdk登入回调拦截,需游戏逻辑
													// 设置isNeedIntercept，并执行领奖逻辑
	public static boolean isFirstAuto = true; // 自动登入是第一次，防止死循环
	public static int TIMERTASKTIME = 3000; // 支付时间
	private static final long serialVersionUID = 5722043881132072092L;
	private static final String TAG = Platform.class.getName();
	/**
	 * Assigned only in getInstance; the SDK callbacks and login call methods on this field rather
	 * than on this.
	 */
	private static Platform platform=null;
	private static final int QQ = 1;
	private static final int WX = 2;
	private static final String LOCAL_ACTION = "com.seltenix.app";
	private TestListener testListener;
	private boolean isLogined = false;
	/**
	 * Returned by getPlatform and restored to the same value by logout.
	 */
	private String sPlatformType = "97wan";
	private String userName = "";
	/**
	 * Passed as the login type for logins that arrive through the SDK callback. Apart from that,
	 * only the Parcel constructor assigns it.
	 */
	private int ITYPE = 0;
	private String mAppid = "YOUR_WECHAT_APP_ID";
	/**
	 * Stays null until SetHashMap runs, so pay and AddQueryProductID both check for null.
	 */
	HashMap<String, ProductInfo> productList = null;
	public boolean isCanGetUserName = false;
	/**
	 * uid and token are cached after an SDK login so login() can report success without opening
	 * the SDK again; logout clears both.
	 */
	private String uid = "";
	private String token = "";
	private String mNotify_url = "http://notify.example/notify_url.php";
	// 支付进行中，返回游戏后超时未回调则按取消处理
	private boolean isCheckTimeout = false;
	/**
	 * Static, so every instance shows and dismisses the same dialog.
	 */
	private static ProgressDialog mAutoLoginWaitingDlg;
	@Override
	public boolean isCanGetUserName() {
		return isCanGetUserName;
	}

	/**
	 * 保持platform单实例
	 */
	public static Platform getInstance(Cocos2dxActivity appActivity) {
		// Only the first call creates the instance and its product map; later calls just swap the
		// activity, so the most recent caller's activity is used.
		if(platform==null) {
			platform = new Platform();
			platform.SetHashMap();
		}
		platform.SetActivity(appActivity);
		return platform;
	}

	@Override
	public void SetJavaListener(TestListener testListener) {
		this.testListener = testListener;
	}

	@Override
	public void initSDK() {

	}

	public static void setIsNeedLoginCallback(boolean bValue) {
		isNeedLoginCallback = bValue;
	}

	public static void setIsNeedPayCallback(boolean bValue) {
		isNeedPayCallback = bValue;
	}

	@Override
	public void onCreate() {
		// 初期化
		int iDebugType=1;
		// If <external storage>/<package name>/sc_debug_open.txt exists, the SDK is started with
		// debug type 0; otherwise it gets 1.
		boolean isDebug = isExistFile(ApplicationInfo.getPackageName(),"sc_debug_open.txt");
		if (isDebug) {
			iDebugType=0;
		}
		XqSDKManager.getInstance().xqSDKStart(appActivity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, iDebugType,
				new XqSDKManager.CPIntegrAPI(){
					@Override
					public void sdkLoadIngOver() {
						Log.e("测试", "loading完回调");
					}
					@Override
					public void sdkLoginOver(String sUserID, String sLoginToken) {

						Log.e("测试", "登录成功");

						// The intercept flag swallows exactly one login callback: it clears
						// itself, and the credentials are neither stored nor reported.
						if(isNeedIntercept){
							Log.d("测试", "SDK登入成功的回调被拦截");
							isNeedIntercept = false;
							return;
						}
						isLogined = true;
						uid = sUserID;
						token = sLoginToken;
						loginSuccess(ITYPE, uid, token);
					}
					@Override
					public void sdkPayOver(String sProductId,
										   String sConsumeStreamId, String sUserID, String sOrderId) {
						Log.e("测试", "支付完成");
						// Clearing the flag before reporting stops the delayed check in onResume
						// from also reporting a cancel.
						isCheckTimeout=false;
						platform.paySuccess(sProductId, sConsumeStreamId, sUserID, sOrderId, "", "");
					}
					@Override
					public void sdkPayClose() {
						Log.e("测试", "支付界面关闭");
						isCheckTimeout=false;
						// A broadcast with this action is sent before the cancel is reported.
						Intent intent = new Intent();
						intent.setAction("com.turing.colose");
						appActivity.sendBroadcast(intent);
						platform.payCancel("用户取消");
					}

					@Override
					public void sdkSureExit() {
						Log.e("测试", "退出游戏");
						isCheckTimeout=false;
						platform.payCancel("用户取消");
					}

					@Override
					public void sdkPayCancel() {
						isCheckTimeout=false;
						platform.payCancel("用户取消");
					}

					@Override
					public void sdkPayFail(String code, String msg) {
						isCheckTimeout=false;
						// A code that is not numeric, e.g. "E01", fails to parse and leaves -1 as
						// the reported code.
						int tempcode=-1;
						try {
							tempcode=Integer.valueOf(code);
						}catch (Exception e){
							e.printStackTrace();
						}
						platform.payFailed(msg,tempcode);
					}
				});
	}

	public void SetHashMap() {
		// Replaces any existing map, which drops every product registered so far.
		productList = new HashMap<String, ProductInfo>();
	}
	/**
	 * Private, so outside code gets instances only through getInstance or CREATOR.
	 */
	private Platform() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		// The flag is checked again when the delay ends. Example: resume at t, success callback at
		// t+1s clears the flag, so the runnable at t+3s reports nothing.
		if(isCheckTimeout){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(platform!=null && isCheckTimeout){
						platform.payCancel("用户取消");
					}
				}
			}, TIMERTASKTIME);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. testListener and
	 * productList are not carried, so productList is null here and pay returns early on such an
	 * instance.
	 */
	protected Platform(Parcel in) {
		isLogined = in.readByte() != 0;
		sPlatformType = in.readString();
		userName = in.readString();
		ITYPE = in.readInt();
		mAppid = in.readString();
		isCanGetUserName = in.readByte() != 0;
		uid = in.readString();
		token = in.readString();
		mNotify_url = in.readString();
		isCheckTimeout = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added here must also be read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isLogined ? 1 : 0));
		dest.writeString(sPlatformType);
		dest.writeString(userName);
		dest.writeInt(ITYPE);
		dest.writeString(mAppid);
		dest.writeByte((byte) (isCanGetUserName ? 1 : 0));
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeString(mNotify_url);
		dest.writeByte((byte) (isCheckTimeout ? 1 : 0));
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Returns the base class flag unchanged, so the caller decides whether to pass the result
		// on.
		return isUseSuperActivityResult;
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		Log.d(TAG, "LoginPlatform is not Hall");
		return isUseSuperNewIntent;
	}

	public void showDiffLogin() {

	}

	/**
	 * Returns false when external storage is not mounted or when any step throws, e.g.
	 * getCanonicalPath failing.
	 */
	public static boolean isExistFile(String folderName,String fileName) {
		boolean isExistFile = false;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdDire = new File(Environment
						.getExternalStorageDirectory().getCanonicalPath()
						+ File.separator+folderName
						+ File.separator + fileName);
				if (sdDire.exists()) {
					isExistFile = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExistFile;
	}

	public void startWaiting() {

		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "startWaiting");

				// Already on the UI thread here, so runOnUiThread runs stopWaiting's body at once
				// and the old dialog is gone before the new one is created.
				stopWaiting();
				mAutoLoginWaitingDlg = new ProgressDialog(appActivity);

				mAutoLoginWaitingDlg.setTitle("游戏登录中...");
				mAutoLoginWaitingDlg.show();

			}
		});
	}

	public void stopWaiting() {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "stopWaiting");

				if (mAutoLoginWaitingDlg != null
						&& mAutoLoginWaitingDlg.isShowing()) {
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}

	@Override
	public String getPlatform() {
		return sPlatformType;
	}

	@Override
	public boolean isLogined() {
		return isLogined;
	}

	@Override
	public void login(int platformtype) {
		// Resets interception so the next SDK login callback is delivered normally.
		isNeedIntercept=false;
		isLogined=false;
		// Both cached values must be non-empty to skip the SDK. The caller's platformtype is then
		// reported instead of ITYPE.
		if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)){
			isLogined=true;
			platform.loginSuccess(platformtype, uid, token);
		}else{
			XqSDKManager.getInstance().startLogin(0,platform);
		}
	}

	@Override
	public void exit() {

	}

	@Override
	public void logout() {
		Log.i(TAG, "退出登入");
		uid = "";
		token = "";
		isLogined = false;
		sPlatformType = "97wan";
	}

	@Override
	public void pay(String sProductID, String sConsumeStreamID,
			String sServerID, String sOrderSign) {
		// Set before the product checks, so even when an early return below skips the payment,
		// onResume can still report a cancel later.
		isCheckTimeout=true;
		if (productList == null) {
			Log.e("platform", "未添加商品信息");
			return;
		}
		float fPrice;
		String productName;
		String productDesc;
		String TencentZoneConfig;
		ProductInfo productInfo = productList.get(sProductID);
		if (productInfo == null) {
			Log.e("platform", "未添加商品信息");
			return;
		}

		Log.e("platform", "支付中");
		fPrice = productInfo.getfPrice();
		productName = productInfo.getsTitle();
		productDesc = productInfo.getsDescription();
		// The config is a JSON object mapping server IDs to numeric strings, e.g. {"3":"1001"}
		// with sServerID "3" gives service 1001. A missing key or a non-numeric value throws,
		// which is caught below, and no payment starts.
		TencentZoneConfig = ApplicationInfo.getInfoByKey("TencentZoneConfig");
		try {
			JSONObject jsonObject = new JSONObject(TencentZoneConfig);
			int service = Integer.valueOf(jsonObject.getString(sServerID));
			// 调试模式下以0.01元支付
			if (isExistFile(ApplicationInfo.getPackageName(),"sc_debug_open.txt")) {
				// The two branches differ only in the price argument; sConsumeStreamID is passed
				// in two argument positions.
				XqSDKManager.getInstance().startPay(service, 28, uid, 0.01f,
						productName,
						productDesc,
						mNotify_url, mAppid, sConsumeStreamID, sProductID, sConsumeStreamID);
			} else {
				XqSDKManager.getInstance().startPay(service, 28, uid, fPrice,
						productName,
						productDesc,
						mNotify_url, mAppid, sConsumeStreamID, sProductID, sConsumeStreamID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("97wan_platform pay exception", e.toString());
		}
	}

	@Override
	public void AddQueryProductID(String sProductID, float fPrice,
			String sTitle, String sDescription) {
		// Works as an upsert: an existing entry is updated in place, so registering the same ID
		// again overwrites its price, title and description.
		if (productList != null) {
			ProductInfo productInfo = productList.get(sProductID);

			if (productInfo == null) {
				productInfo = new ProductInfo();
				productList.put(sProductID, productInfo);
			}
			productInfo.setsProductID(sProductID);
			productInfo.setfPrice(fPrice);
			productInfo.setsTitle(sTitle);
			productInfo.setsDescription(sDescription);
			Log.d("platform", "添加商品信息接口调用");
			Log.d("platform", "sProductID:" + productInfo.getsProductID());
			Log.d("platform", "fPrice:" + productInfo.getfPrice());
			Log.d("platform", "sTitle:" + productInfo.getsTitle());
			Log.d("platform", "sDescription:" + productInfo.getsDescription());

		} else {
			Log.e(TAG, "AddQueryProductID-----添加不到商品信息");
		}
	}

	@Override
	public void RestorePayment() {
		Log.i(TAG, "RestorePayment----查询订单");
		if(appActivity==null){

		}
	}

	@Override
	public void SaveUserInfo(int iPlayerID, int iPlayerLevel, String sAcountID,
			String sUserName, String sServerId, String sServerName,
			String sGroup) {

		Log.d(TAG, "SaveUserInfo----------tencent");
		
	}

	@Override
	public String getUserName() {
		// Guards against a null value set through the Parcel constructor, so callers always get a
		// non-null string.
		if (userName == null) {
			userName = "";
		}
		return userName;
	}

	@Override
	public void SaveUserPayInfo(float fMoney) {

	}

	@Override
	public void InviteFriends() {

	}

	@Override
	public void RequestFriendsInfo() {

	}
}
