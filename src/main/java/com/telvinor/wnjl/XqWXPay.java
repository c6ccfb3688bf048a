/*
 * Asks the server to prepare a payment for an order, then launches the PayPlugin payment with the
 * token it returns. xywxapp posts the order id. Its reply callback stores token_id and services
 * and starts GetPrepayIdTask, whose onPostExecute builds the RequestMsg and calls
 * PayPlugin.unifiedAppPay on the UI thread. The WxPayAPI callback is notified once the server
 * replies, whether the reply succeeds or fails.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltenix.frame.utils.Log;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.telvinor.wnjl.lib.XqRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XqWXPay {
	private Activity context;
	private ProgressDialog mProgress = null;
	private String mToken_id;
	private String mServices;
	private String mAppId;
	/**
	 * Optional; when it is null, no callback is notified.
	 */
	private WxPayAPI wxApi;

	public void xywxapp(Activity context, String mOrder_id, String appId,WxPayAPI api) {
		this.context = context;
		this.mAppId=appId;
		this.wxApi = api;
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", mOrder_id);
		Log.e("测试","mAppId："+mAppId);
		Log.e("测试","order_id："+mOrder_id);
		openProgress();
		HttpPost.getInstance().PostData("c=mobile_app&a=xywxapp&v=json", map,
				"utf-8", new HttpPost.OnActionListener() {
					public void getParse(String data) {
						// Notified before the reply is parsed, so the listener hears of every
						// reply, including ones that end in an error toast.
						wxOpenPay();
						closeProgress();
						try {
							JSONObject jsonObj = new JSONObject(data);
							String msg = jsonObj.getString("msg");
							// The server signals success with msg "0"; any other msg text is shown
							// to the user as it is.
							if (msg.equals("0")) {
								mToken_id = jsonObj.getString("token_id");
								mServices = jsonObj.getString("services");
								Log.e("测试",jsonObj.toString());
								new GetPrepayIdTask().execute();
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								Log.e("测试",msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getError("common_1");
						}
					}

					public void getError(String error) {
						wxOpenPay();
						closeProgress();
						Toast.makeText(context, XqRes.getResofR(context).getString(error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void openProgress() {
		closeProgress();
		mProgress = BaseHelper.showProgress(context, null, "正在请求中...", false,
				true);
	}

	public void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private void wxOpenPay() {
		if(wxApi!=null){
			wxApi.wxOpenPay();
		}
	}

	public interface WxPayAPI{
		void wxOpenPay();
	}

	/**
	 * 显示等待框后，用服务端返回的 token_id 调起支付插件
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {
		/**
		 * A dialog of its own, separate from mProgress, shown for the span between onPreExecute
		 * and onPostExecute.
		 */
		private ProgressDialog dialog;

		public GetPrepayIdTask() {
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context,
					context.getString(XqRes.getResofR(context).getString("app_tip")),
					context.getString(XqRes.getResofR(context).getString("getting_prepayid")));
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e("测试","onPostExecute");
			RequestMsg msg = new RequestMsg();
			msg.setTokenId(mToken_id);
			msg.setTradeType(MainApplication.WX_APP_TYPE);
			msg.setAppId(mAppId);
			// Reads the mToken_id and mAppId fields, so both must be set before the task runs, as
			// xywxapp does.
			PayPlugin.unifiedAppPay(context, msg);
			Log.e("测试","RequestMsg"+msg.toString());
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// No background work happens here; the task only places the plugin launch after its
			// dialog has been shown.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
