// Stand-in for the WeChat SDK's request.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	/** Intent extras that carry a request to the app's entry activity. */
	public static final String EXTRA_OPEN_ID = "wx_req_open_id";
	public static final String EXTRA_TRANSACTION = "wx_req_transaction";
	public String openId;
	public String transaction;
}
