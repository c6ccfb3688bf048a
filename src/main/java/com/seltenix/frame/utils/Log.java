/*
 * Passes debug, error and info messages unchanged to android.util.Log under the same tag.
 */
package com.seltenix.frame.utils;

/**
 * 日志工具：转交 android.util.Log
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
