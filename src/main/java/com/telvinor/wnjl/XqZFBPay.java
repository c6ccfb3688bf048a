/*
 * Requests payment data for an order from the server and passes it to the Alipay SDK's PayTask,
 * reporting the outcome through a ZfbPayAPI listener. alipayapp posts the order fields; on a "0"
 * reply the a_data string is kept and pay() runs PayTask on a worker thread. The SDK's result
 * string comes back through mHandler, which maps its status to zfbPayOver, zfbPayCancel or
 * zfbPayFail and calls zfbPayClose for each handled result. Server and parse failures report code
 * "-1" through zfbPayFail.
 */
package com.telvinor.wnjl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayResult;
import com.telvinor.wnjl.lib.XqRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XqZFBPay {
	private static final int SDK_PAY_FLAG = 1;
	private Activity context;
	/**
	 * Payment string from the server reply; pay() reads it, so it must be set first.
	 */
	private String mA_data;
	private ProgressDialog mProgress = null;
	private ZfbPayAPI zfbApi;

	public void alipayapp(Activity context, String mOrder_id, String mSubject,
			String mBody, float mTotal_fee, String mNotify_url,ZfbPayAPI api) {
		this.context = context;
		this.zfbApi = api;
		Map<String, String> map = new HashMap<String, String>();
		map.put("partner", "");
		map.put("seller_id", "");
		map.put("out_trade_no", mOrder_id);
		map.put("subject", mSubject);
		map.put("body", mBody);
		// The float is turned into text by string concatenation; for example, 6.0f is sent as
		// "6.0".
		map.put("total_fee", "" + mTotal_fee);
		map.put("notify_url", mNotify_url);
		map.put("service", "mobile.securitypay.pay");
		map.put("payment_type", "1");
		map.put("_input_charset", "utf-8");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			Log.e("测试", "key=" + key + " value=" + val);
		}
		openProgress();
		HttpPost.getInstance().PostData("c=mobile_app&a=alipayapp", map,
				"utf-8", new HttpPost.OnActionListener() {
					public void getParse(String data) {
						// Notified before parsing, so the listener hears of every server reply
						// whatever its outcome.
						zfbOpenPay();
						closeProgress();
						try {
							JSONObject jsonObj = new JSONObject(data);
							String msg = jsonObj.getString("msg");
							if (msg.equals("0")) {
								mA_data = jsonObj.getString("a_data");
								pay();
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
								zfbPayFail("-1",msg);
								Log.e("测试", "出错信息:" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply reports failure with the common_1 text but, unlike
							// the other failure paths, shows no toast.
							zfbPayFail("-1", context.getString(XqRes.getResofR(context).getString("common_1")));
						}
					}

					public void getError(String error) {
						zfbOpenPay();
						closeProgress();
						// The incoming value is a string resource name, and it is replaced by its
						// text so that the toast and the listener receive readable text.
						error = context.getString(XqRes.getResofR(context).getString(error));
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						zfbPayFail("-1", error);
					}
				});
	}

	private void openProgress() {
		closeProgress();
		mProgress = BaseHelper.showProgress(context, null, "正在请求中...", false,
				true);
	}

	private void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private void zfbPayCancel() {
		if(zfbApi!=null){
			zfbApi.zfbPayCancel();
		}
	}
	
	private void zfbPayFail(String code,String msg) {
		if(zfbApi!=null){
			zfbApi.zfbPayFail(code, msg);
		}
	}
	
	private void zfbOpenPay() {
		if(zfbApi!=null){
			zfbApi.zfbOpenPay();
		}
	}
	
	private void zfbPayClose() {
		if(zfbApi!=null){
			zfbApi.zfbPayClose();
		}
	}
	
	private void zfbPayOver() {
		if(zfbApi!=null){
			zfbApi.zfbPayOver();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.e("测试", "支付成功 ");
					zfbPayClose();
					zfbPayOver();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						// “6001”按取消支付处理
						zfbPayCancel();
					} else {
						// 其他值视为支付失败
						Log.e("测试", "支付失败状态码:" + resultStatus);
						String tip="支付失败状态码:" + resultStatus;
						zfbPayFail(resultStatus,tip);
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
					// Every result other than 9000 reaches this call, so zfbPayClose runs once per
					// result; on success it runs before zfbPayOver.
					zfbPayClose();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public void pay() {
		if (TextUtils.isEmpty("12") || TextUtils.isEmpty("21")
				|| TextUtils.isEmpty("23")) {
			new AlertDialog.Builder(context)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			return;
		}

		// Copied into a final local so the worker thread uses the value present when pay() was
		// called.
		final String payInfo = mA_data;
		Log.i("mA_data==", mA_data);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, so it runs on a new thread and
				// its result string is posted back to mHandler.
				PayTask alipay = new PayTask(context);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Listener for this class; each method is called only when a listener was passed to alipayapp.
	 */
	public interface ZfbPayAPI{
		void zfbPayOver();
		void zfbPayClose();
		void zfbPayCancel();
		void zfbPayFail(String code,String msg);
		void zfbOpenPay();
	}
}
