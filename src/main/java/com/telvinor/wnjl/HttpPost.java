/*
 * Posts URL-encoded forms to the SDK manager's current base URL plus a query path, on a new
 * thread, and hands the outcome back on the main thread. PostData starts the thread. post builds
 * the body, sends it and reads the reply, returning null on any non-200 status or IOException. The
 * listener then gets either the body text through getParse or the resource name ERROR_STRING
 * through getError, never both.
 */
package com.telvinor.wnjl;

import android.os.Handler;
import android.os.Looper;

import com.seltenix.frame.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向 SDK 服务器 POST 表单：在子线程请求，在主线程回调
 */
public class HttpPost {
	private static final String TAG = "HttpPost";
	/** 请求失败时交给 getError 的字符串资源名 */
	private static final String ERROR_STRING = "common_1";
	private static HttpPost instance;

	public static HttpPost getInstance() {
		if (instance == null) {
			instance = new HttpPost();
		}
		return instance;
	}

	public void PostData(String query, final Map<String, String> params, final String charset,
			final OnActionListener listener) {
		// The base URL is read when PostData is called, not later when the thread runs.
		final String url = XqSDKManager.getInstance().getCurUrl() + query;
		// Both callbacks run on the main looper, so listeners may touch views.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = post(url, params, charset);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.getParse(answer);
						} else {
							listener.getError(ERROR_STRING);
						}
					}
				});
			}
		}).start();
	}

	private String post(String url, Map<String, String> params, String charset) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty field, so {a=null, b=2} becomes a=&b=2.
				String value = param.getValue() == null ? "" : param.getValue();
				form.append(URLEncoder.encode(param.getKey(), charset)).append('=')
						.append(URLEncoder.encode(value, charset));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each wait up to 10 seconds before an IOException ends the
			// request with null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes(charset));
			out.close();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, url + " -> HTTP " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies the body in chunks of up to 4096 bytes until read signals the end of the
				// stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
				return body.toString(charset);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, url + " -> " + e);
			return null;
		}
	}

	public interface OnActionListener {
		void getParse(String parse);

		void getError(String error);
	}
}
