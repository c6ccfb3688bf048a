// Stand-in for Alipay's PayTask (billing: there is no Alipay here). An order comes back unpaid
// (resultStatus 4000) unless a test has set the answer for the next payment with answerNext.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String nextStatus = null;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next payment returns (9000 paid, 6001 cancelled). */
	public static void answerNext(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** Returns Alipay's result string, resultStatus={..};memo={..};result={..}, for orderInfo. */
	public String pay(String orderInfo, boolean showLoading) {
		// showLoading is ignored here, while Alipay shows a loading view when it is true.
		String status = nextStatus == null ? "4000" : nextStatus;
		nextStatus = null;
		boolean paid = "9000".equals(status);
		String memo = paid ? "支付成功" : "6001".equals(status) ? "用户中途取消" : "订单未支付";
		String result = paid ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
