// Stand-in for the SwiftPass pay plug-in (billing: there is no WeChat here). It answers as WeChat
// would, by starting the app's wxapi.WXPayEntryActivity with a pay response: unpaid (errCode -1)
// unless a test has set the answer for the next payment with answerNext.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayPlugin {
	private static volatile Integer nextErrCode = null;

	/** For tests only: the errCode the next payment answers (0 paid, -2 cancelled). */
	public static void answerNext(int errCode) {
		nextErrCode = errCode;
	}

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		int errCode = nextErrCode == null ? -1 : nextErrCode;
		nextErrCode = null;
		Intent intent = new Intent();
		intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(BaseResp.EXTRA_TYPE, BaseResp.TYPE_PAY);
		intent.putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
		activity.startActivity(intent);
	}
}
