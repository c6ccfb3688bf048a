// Stand-in for the WeChat SDK's response: its type and error code (0 done, -2 cancelled, -1 failed).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final int TYPE_PAY = 5;
	/** Intent extras that carry a response to the app's entry activity. */
	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
