// Stand-in for the WeChat SDK's factory (billing and sign-in: there is no WeChat here). The API it
// makes hands a response carried by the intent to onResp, and a request to onReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String registeredAppId) {
				Log.i("WXAPI", "registerApp " + registeredAppId);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra(BaseResp.EXTRA_TYPE)) {
					handler.onResp(new BaseResp(intent.getIntExtra(BaseResp.EXTRA_TYPE, 0),
							intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, -1)));
					return true;
				}
				if (intent.hasExtra(BaseReq.EXTRA_TRANSACTION)) {
					BaseReq req = new BaseReq();
					req.openId = intent.getStringExtra(BaseReq.EXTRA_OPEN_ID);
					req.transaction = intent.getStringExtra(BaseReq.EXTRA_TRANSACTION);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
