/*
 * Wraps ProgressDialog.show, creating and showing a progress dialog with the given title, message,
 * indeterminate and cancelable settings.
 */
package com.telvinor.wnjl;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {
	/**
	 * 显示等待框
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
