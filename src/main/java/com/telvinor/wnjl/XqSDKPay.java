/*
 * Payment screen that shows a product's name and price, lets the user pick one of two pay methods,
 * creates an order on the server and hands it to the chosen payment SDK. Its values arrive as
 * Intent extras written by XqSDKManager.startPay. The static myContext lets the manager and the
 * static helpers reach the live screen, to close its progress dialog or show the success dialog.
 * mCanClick is cleared when the pay button starts an order and set again when the order fails or
 * the payment SDK opens, so repeated taps send no extra order requests meanwhile. Results go back
 * to the game through XqSDKManager.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltenix.frame.utils.Log;
import com.telvinor.wnjl.lib.XqRes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
*   充值
*  @ClassName: XqSDKPay 
*  @Description: 充值
 */
public class XqSDKPay extends Activity{
	/**
	 * Set in onCreate to the newest instance. The static payOver, payCancel and payFail helpers
	 * act only while it is non-null.
	 */
	public static XqSDKPay myContext = null;
	private Activity context;
	private ProgressDialog mProgress = null;
	private int p_id, s_id;
	private String mUid, mSubject = "测试商品名称", mBody = "测试商品详情", mNotify_url = "", mOrder_id;
	private int mPayIndex;				//支付类型	1:支付宝	2:微信	
	/**
	 * Guards the pay button: it is cleared on tap in loadPay and set again by setPayYesPos, by the
	 * payment SDKs' open callbacks and by the failure paths in addOrder.
	 */
	private boolean mCanClick = true;
	private float mTotal_fee;
	private String remark;
	private String mAppId;
	private String sProductID;
	private String sConsumeStreamID;
	private DynamicReceiver dynamicReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps a touch outside the window from closing the screen, so the screen is left through
		// the back dialog or a payment result instead.
		this.setFinishOnTouchOutside(false);
		myContext = this;
		context = this;
		// Reads the same keys that XqSDKManager.startPay writes. The "acc" value becomes mUid,
		// which is later sent as the account and reported as the user id.
		Bundle bundle = getIntent().getExtras();
		s_id = bundle.getInt("s_id");
		p_id = bundle.getInt("p_id");
		mUid = bundle.getString("acc");
		mTotal_fee = bundle.getFloat("price");
		mSubject = bundle.getString("mSubject");
		mBody = bundle.getString("mBody");
		mNotify_url = bundle.getString("mNotify_url");
		remark = bundle.getString("remark");
		mAppId = bundle.getString("appId");
		sProductID = bundle.getString("sProductID");
		sConsumeStreamID = bundle.getString("sConsumeStreamID");
		// Repeats the manager's orientation choice: either landscape constant is kept, and
		// anything else becomes portrait.
		if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
    		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		//横竖屏
    	}else if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);		//横竖屏
		} else {
			Log.e("测试", "getScreenOrentation 222222222222");  //缺省
    		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		
		// The first method is the default, so the pay button works before the user picks either
		// one.
		mPayIndex = 1;
		// Any broadcast with this action finishes the screen. It is unregistered in onDestroy, so
		// registering and unregistering stay paired.
		dynamicReceiver = new DynamicReceiver();
	 	IntentFilter intentFilter = new IntentFilter();
	     intentFilter.addAction("com.turing.colose");
	    registerReceiver(dynamicReceiver, intentFilter);  
	    
	    loadPay();
	    Log.e("测试", "XqSDKPay 创建啦");
	}
	
	 //广播接收者
    private class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			XqSDKPay.this.finish();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		unregisterReceiver(dynamicReceiver);
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the confirm dialog, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			payBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void loadPay() {
		LayoutInflater layoutinflate = LayoutInflater.from(this);
		// The layout and view ids are looked up by name at runtime through XqRes.
		final View view = layoutinflate.inflate(XqRes.getResofR(this).getLayout("xq_pay_layer"), null);
		setContentView(view);
		
		TextView sNameView = (TextView)view.findViewById(XqRes.getResofR(this).getId("pay_shopname"));
		sNameView.setText(mSubject);
		TextView spriceView = (TextView)view.findViewById(XqRes.getResofR(this).getId("pay_shopprice"));
		// The float price uses Java's default formatting, so 6.0f appears as ¥6.0.
		spriceView.setText("¥"+mTotal_fee);
		
		ImageButton button = (ImageButton)view.findViewById(XqRes.getResofR(this).getId("pay_backBt"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payBack();
			}
		});
		
		Button button_1 = (Button)view.findViewById(XqRes.getResofR(this).getId("pay_zfbBt"));
		if (mPayIndex == 2) {
			setPayYesPos(view);
		}
		button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayIndex = 1;
				setPayYesPos(view);
			}
		});
		
		Button button_2 = (Button)view.findViewById(XqRes.getResofR(this).getId("pay_wxBt"));
		button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayIndex = 2;
				setPayYesPos(view);
			}
		});
		
		Button button_3 = (Button)view.findViewById(XqRes.getResofR(this).getId("pay_Bt"));
		button_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before addOrder, so a second tap while the request is
				// running does nothing.
				if (mCanClick) {
					mCanClick = false;
					addOrder();
				}
			}
		});
	}
	
	/**
	 * Moves the check marker to the Y position of the selected method's icon, then re-enables the
	 * pay button.
	 */
	private void setPayYesPos(View view) {
		ImageView imgView = (ImageView)view.findViewById(XqRes.getResofR(context).getId("pay_yesimg"));
		ImageView selectedImg = null;
		if (mPayIndex == 1) {
			selectedImg = (ImageView)view.findViewById(XqRes.getResofR(context).getId("pay_zfbimg"));
		}else if (mPayIndex == 2) {
			selectedImg = (ImageView)view.findViewById(XqRes.getResofR(context).getId("pay_wximg"));
		}
		imgView.setY(selectedImg.getY());
		mCanClick = true;
	}

	/**
	 *@Title: payBack 
	 *@Description: 充值方式选择，返回确定弹框
	 *@return void
	 */
	private void payBack() {
		LayoutInflater layoutinflate = LayoutInflater.from(this);
		View view = layoutinflate.inflate(XqRes.getResofR(this).getLayout("xq_pay_back"), null);
		
		final Dialog dialog = new Dialog(this, XqRes.getResofR(this).getStyle("Dialog_Alpha_Fullscreen"));
		dialog.setContentView(view);
		dialog.show();
		
		Button button_1 = (Button)view.findViewById(XqRes.getResofR(context).getId("exitBt"));
		button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the screen finishes, and then the game receives
				// payClose.
				dialog.dismiss();
				context.finish();
				XqSDKManager.getInstance().payClose();
			}
		});
		
		Button button_2 = (Button)view.findViewById(XqRes.getResofR(context).getId("goonBt"));
		button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue only closes the dialog and leaves the chosen method and order state as
				// they are.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 *@Title: payOver 
	 *@Description: 充值成功
	 *@return void
	 */
	public static void payOver(String sProductId, String sConsumeStreamId, String sUserID, String sOrderId) {
		
		// Runs only while a pay screen exists. The dialog is built on that screen, and the game is
		// notified right after it is shown, before the user taps its button.
		if (myContext != null) {
			LayoutInflater layoutinflate = LayoutInflater.from(myContext);
			View view = layoutinflate.inflate(XqRes.getResofR(myContext).getLayout("xq_pay_over"), null);
			final Dialog dialog = new Dialog(myContext, XqRes.getResofR(myContext).getStyle("Dialog_Alpha_Fullscreen"));
			dialog.setContentView(view);
			dialog.show();
			
			Button button = (Button)view.findViewById(XqRes.getResofR(myContext).getId("payover_backBt"));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Closing the success dialog also finishes the pay screen.
					myContext.finish();
				}
			});
			
			XqSDKManager.getInstance().payOver(sProductId, sConsumeStreamId, sUserID, sOrderId);
		}
	}
	
	public static void payCancel() {
		// Like payFail, it forwards to the manager only while a pay screen exists.
		if (myContext != null) {
			XqSDKManager.getInstance().payCancel();
		}
	}

	/**
	 *@Title: payFail 
	 *@Description: 充值失败
	 *@return void
	 */
	public static void payFail(String code, String msg) {
		if (myContext != null) {
			XqSDKManager.getInstance().payFail(code, msg);
		}
	}
	
	
	private void addOrder() {
		openProgress();
		Map<String,String> params = new HashMap<String, String>();
		// All values are sent as strings: ints and the float are concatenated, so price 6.0f
		// becomes "6.0".
		params.put("s_id", "" + s_id);
		params.put("p_id", "" + p_id);
		params.put("acc", mUid);
		params.put("price", "" + mTotal_fee);
		params.put("remark", remark);
		
		// Logs each request pair before sending.
		Iterator<Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> param = it.next(); 
			String key,value;
			key = param.getKey().toString();
			value = param.getValue().toString();
			Log.e("测试", "key=" + key + " value="+value);
		}
		
		// The response is parsed as JSON. A msg of "0" means the order was created and carries
		// order_id, while any other msg is shown as text and reported as failure code "-1".
		HttpPost.getInstance().PostData("c=mobile_app&a=addOrder&v=json", params, "utf-8",new HttpPost.OnActionListener() {
			@Override
			public void getParse(String parse) {
				// The progress dialog is closed before parsing, so it goes away whether the
				// response succeeds or fails.
				closeProgress();
				try {
					JSONObject jsonResponse = new JSONObject(parse);
					String msgStr = jsonResponse.getString("msg");
					if (msgStr.equals("0")) {   //返回成功    
						mOrder_id = jsonResponse.getString("order_id");
						// mPayIndex 1 routes to XqZFBPay with the order details, and 2 routes to
						// XqWXPay with the order id and app id.
						if (mPayIndex == 1) {
							XqZFBPay zfb = new XqZFBPay();
							zfb.alipayapp(context, mOrder_id, mSubject, mBody, mTotal_fee, mNotify_url, 
									new XqZFBPay.ZfbPayAPI() {
										@Override
										public void zfbOpenPay() {		//支付宝启动
											mCanClick = true;
										}
										@Override
										public void zfbPayClose() {		//启动中关闭
											// Closing during start-up finishes this screen without
											// any result sent to the game.
											finish();
										}
										@Override
										public void zfbPayOver() {		//支付成功
											// Success reuses the static payOver, which shows the
											// dialog and passes the stored product, stream, user
											// and order ids to the game.
											payOver(sProductID, sConsumeStreamID, mUid, mOrder_id);
										}
										@Override
										public void zfbPayCancel() {	//支付宝取消支付
											payCancel();
										}
										@Override
										public void zfbPayFail(String code, String msg) {	//支付宝充值失败
											payFail(code, msg);
										}	
							});
						}else if (mPayIndex == 2) {
							XqWXPay wxpay = new XqWXPay();
							wxpay.xywxapp(context, mOrder_id, mAppId, new XqWXPay.WxPayAPI() {
								@Override
								public void wxOpenPay() {		//微信打开
									mCanClick = true;
								}
									
							});
						}
					} else{
						Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
						Log.e("测试", "addOrder出错:" + msgStr);
						payFail("-1", msgStr);
						// Re-enabled so the user can try again after the server refuses the order.
						mCanClick = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is handled like a request error, using the message
					// resource named common_1.
					getError("common_1");
				}
			}
			@Override
			public void getError(String error) {
				// The error argument is a string resource name, resolved to its text before it is
				// shown and reported.
				error = getString(XqRes.getResofR(context).getString(error));
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				Log.e("测试", "getError：" + error);
				payFail("-1", error);
				closeProgress();
				mCanClick = true;
			}
		});
	}
	
	/**
	 * 关闭Progress
	 *@Title: closeProgress 
	 *@return void
	 */
	public void closeProgress() {
		// Nulling the field means later calls, including those from XqSDKManager.payCloseProgress,
		// do nothing until a new dialog is opened.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	/**
	 * 显示加载Progress
	 *@Title: openProgress 
	 *@return void
	 */
	private void openProgress() {
		// Any earlier dialog is closed first, so mProgress holds only the dialog now shown.
		closeProgress();
		mProgress = BaseHelper.showProgress(context, null, this.getString(XqRes.getResofR(this).getString("common_2")), false, true);
	}
}
