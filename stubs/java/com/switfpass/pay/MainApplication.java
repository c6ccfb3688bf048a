// Stand-in for the SwiftPass pay plug-in's constants.
package com.switfpass.pay;

public class MainApplication {
	public static final String WX_APP_TYPE = "pay.weixin.app";
}
