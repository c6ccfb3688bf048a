/*
 * Stores the activity and a platform set through setsPlatform. The constructor also writes the
 * activity's resources and package name into static fields, which the static isOpen then reads.
 */
package com.seltenix.onlinegeneral;

import android.content.res.Resources;
import android.text.TextUtils;

import com.umeng.analytics.UMMobclickController;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseProtocol {
	public static Resources resources;
	public static String packagename;
	protected Cocos2dxActivity appActivity;
	protected BasePlatform platform;

	public BaseProtocol(Cocos2dxActivity appActivity) {
		this.appActivity = appActivity;
		resources = appActivity.getResources();
		packagename = appActivity.getPackageName();
	}

	public void setsPlatform(BasePlatform platform) {
		this.platform = platform;
	}

	/**
	 * 功能是否开启：在线参数 configKey 有值，或在线参数为空时字符串资源 resKey 有值
	 */
	public static boolean isOpen(String configKey, String resKey) {
		String value = UMMobclickController.getConfigParams(configKey);
		if (TextUtils.isEmpty(value)) {
			// Needs a BaseProtocol to have been constructed first, because resources and
			// packagename are set only in the constructor. An unknown resource name gives id 0,
			// which counts as closed.
			int resId = resources.getIdentifier(resKey, "string", packagename);
			value = resId > 0 ? resources.getString(resId) : "";
		}
		return !TextUtils.isEmpty(value);
	}
}
