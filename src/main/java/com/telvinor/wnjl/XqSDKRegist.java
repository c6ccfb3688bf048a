/*
 * Shows an account registration screen, sends the entered name and password to the server, and on
 * success logs the same account in straight away. The registration reply is handled in
 * loadRegist's listener, which hands off to autoLogin. autoLogin's reply stores the account in the
 * "loginData" preferences and passes the returned uid and token to XqSDKManager.sdkLogin. Leaving
 * by the back key or back button reopens the login screen through startLogin, with the platform
 * taken from the launching intent. Both requests share one progress dialog in mProgress, opened
 * before each post and closed when its reply or error arrives.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.seltenix.wan.Platform;
import com.telvinor.wnjl.lib.XqRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XqSDKRegist extends Activity {
	/**
	 * Set to this activity in onCreate and used as the Context for resources, toasts and dialogs,
	 * including inside the network callbacks.
	 */
	private Activity context;
	/**
	 * Holds at most one visible progress dialog and is null when none is shown.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Read from the launching intent and handed back to startLogin whenever the user leaves
	 * without registering.
	 */
	private Platform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		context = this;
		// Follows the orientation configured on XqSDKManager; any value other than the two
		// landscape modes falls back to portrait.
		if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The launching intent must carry extras with a "platform" parcelable, because getExtras()
		// can return null and the next line dereferences the result.
		Bundle extras = getIntent().getExtras();
		platform = extras.getParcelable("platform");
		loadRegist();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled here instead of by the default: the screen finishes and the login
			// screen is started again with the same platform.
			context.finish();
			XqSDKManager.getInstance().startLogin(1, platform);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadRegist() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout and the view ids below are resolved by name through XqRes at run time.
		View content = inflater.inflate(
				XqRes.getResofR(context).getLayout("xq_regist_layer"),
				null);
		setContentView(content);
		ImageButton backBt = (ImageButton) content.findViewById(XqRes
				.getResofR(context).getId("backBt"));
		backBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				context.finish();
				XqSDKManager.getInstance().startLogin(1, platform);
			}
		});
		Button registButton = (Button) content.findViewById(XqRes
				.getResofR(context).getId("registButton"));
		registButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit_username = (EditText) context
						.findViewById(XqRes.getResofR(context)
								.getId("e_username"));
				final String username = edit_username.getText().toString();
				// An empty field stops here with a toast and no request is sent; input made only
				// of spaces is not rejected.
				if (username.length() == 0) {
					Toast.makeText(
							context,
							XqRes.getResofR(context).getString("regist_2"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				EditText edit_password = (EditText) context
						.findViewById(XqRes.getResofR(context)
								.getId("e_password"));
				final String password = edit_password.getText().toString();
				if (password.length() == 0) {
					Toast.makeText(
							context,
							XqRes.getResofR(context).getString("regist_3"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The dialog is dismissed in getParse or getError, whichever one the HttpPost
				// callback delivers.
				openProgress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("act", username);
				map.put("pwd", password);
				HttpPost.getInstance().PostData(
						"c=mobile_app&a=doRegister&v=json", map, "utf-8",
						new HttpPost.OnActionListener() {
							public void getParse(String data) {
								closeProgress();
								try {
									JSONObject jsonObj = new JSONObject(data);
									String ret_str = jsonObj.getString("ret");
									// The value is unused, but getString throws JSONException when
									// "state" is missing, so a reply without it ends in the
									// common_1 error toast.
									jsonObj.getString("state");
									int ret = Integer.parseInt(ret_str);
									// A positive ret means the account was created; zero or
									// negative values are error codes.
									if (ret > 0) {
										Toast.makeText(
												context,
												XqRes.getResofR(context)
														.getString(
																"regist_succ_1"),
												Toast.LENGTH_SHORT).show();

										// The same credentials are posted to the login endpoint,
										// so the user does not have to sign in separately.
										autoLogin(username,
												password);
									} else {
										// Error codes arrive as negatives and are mapped by
										// magnitude to a string name; for example, ret "-4"
										// becomes 4 and shows "regist_err_4".
										ret = Math.abs(ret);
										String toast = "";
										if (ret == 1)
											toast = "regist_err_1";
										else if (ret == 2)
											toast = "regist_err_2";
										else if (ret == 3)
											toast = "regist_err_3";
										else if (ret == 4)
											toast = "regist_err_4";
										else if (ret == 5)
											toast = "regist_err_5";
										else if (ret == 6)
											toast = "regist_err_6";
										else if (ret == 7)
											toast = "regist_err_7";
										else if (ret == 8)
											toast = "regist_err_8";
										else if (ret == 9)
											toast = "regist_err_9";
										else if (ret == 10)
											toast = "regist_err_10";
										else if (ret == 11)
											toast = "regist_err_11";
										else if (ret == 12)
											toast = "regist_err_12";
										else if (ret == 13)
											toast = "regist_err_13";
										// Codes outside 1 to 13, including 0, leave toast empty,
										// so no message is shown.
										if (toast.length() > 0)
											Toast.makeText(
													context,
													XqRes
															.getResofR(context)
															.getString(toast),
													Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Goes through getError so the progress dialog is closed (a
									// no-op if already null) and a generic message appears.
									getError("common_1");
								}
							}

							public void getError(String error) {
								closeProgress();
								Toast.makeText(context, XqRes.getResofR(context).getString(error), Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

	}

	private void autoLogin(final String username, final String password) {
		openProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", username);
		map.put("pwd", password);
		HttpPost.getInstance().PostData("c=mobile_app&a=doLoginServer&v=json",
				map, "utf-8", new HttpPost.OnActionListener() {
					public void getParse(String data) {
						closeProgress();
						try {
							JSONObject jsonObj = new JSONObject(data);
							String ret_str = jsonObj.getString("ret");
							jsonObj.getString("state");
							int ret = Integer.parseInt(ret_str);
							// On success the account list in "loginData" is rewritten so this
							// account becomes the newest entry, and then the SDK is told the login
							// finished.
							if (ret > 0) {
								String uid = jsonObj.getString("uid");
								String token = jsonObj.getString("token");

								SharedPreferences sharedPreferences = XqSDKRegist.this
										.getSharedPreferences("loginData",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								Map<String, ?> allEntries = sharedPreferences
										.getAll();
								// each saved account takes a username and a password entry
								int count = allEntries.size() / 2;
								List<String> namelist = new ArrayList<String>();
								List<String> passlist = new ArrayList<String>();
								// Entries are read as username0/password0 up to index count-1; a
								// missing key reads as an empty string.
								for (int i = 0; i < count; i++) {
									String user = sharedPreferences.getString(
											"username" + i, "");
									namelist.add(user);
									String pass = sharedPreferences.getString(
											"password" + i, "");
									passlist.add(pass);
								}

								// Only the first entry with this name is removed, so logging in
								// again moves the account to the end instead of duplicating it.
								for (int i = 0; i < namelist.size(); i++) {
									String user = namelist.get(i);
									if (user.equals(username)) {
										namelist.remove(i);
										passlist.remove(i);
										break;
									}
								}
								// Clearing first drops every old key, so no stale entry is left at
								// the old highest index. For example, stored a, b, c and a login
								// as b gives username0=a, username1=c, username2=b.
								editor.clear();
								for (int i = 0; i < namelist.size(); i++) {
									String user = namelist.get(i);
									String pass = passlist.get(i);
									editor.putString("username" + i, user);
									editor.putString("password" + i, pass);
									editor.commit();
								}
								// The current account is written at index namelist.size(), which
								// is the end of the list.
								editor.putString("username" + namelist.size(),
										username);
								editor.putString("password" + namelist.size(),
										password);
								// commit() writes synchronously, so the list is persisted before
								// the activity finishes.
								editor.commit();

								context.finish();
								// Hands the server's uid and token to the SDK after this screen is
								// closed.
								XqSDKManager.getInstance().sdkLogin(uid, token);
							} else {
								// Login failures use the same negative-code scheme as
								// registration, mapped here to login_err_1 through login_err_12;
								// other values show nothing.
								ret = Math.abs(ret);
								String toast = "";
								if (ret == 1)
									toast = "login_err_1";
								else if (ret == 2)
									toast = "login_err_2";
								else if (ret == 3)
									toast = "login_err_3";
								else if (ret == 4)
									toast = "login_err_4";
								else if (ret == 5)
									toast = "login_err_5";
								else if (ret == 6)
									toast = "login_err_6";
								else if (ret == 7)
									toast = "login_err_7";
								else if (ret == 8)
									toast = "login_err_8";
								else if (ret == 9)
									toast = "login_err_9";
								else if (ret == 10)
									toast = "login_err_10";
								else if (ret == 11)
									toast = "login_err_11";
								else if (ret == 12)
									toast = "login_err_12";
								if (toast.length() > 0)
									Toast.makeText(
											context,
											XqRes.getResofR(context).getString(
													toast), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getError("common_1");
						}
					}

					@Override
					public void getError(String error) {
						closeProgress();
						Toast.makeText(context, XqRes.getResofR(context).getString(error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Does nothing when no dialog is shown, so both the reply path and the error path can call it.
	 */
	private void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private void openProgress() {
		// Any dialog already shown is dismissed first, so a second request does not leave an
		// orphaned dialog behind.
		closeProgress();
		mProgress = BaseHelper.showProgress(context, null, getString(XqRes
				.getResofR(context).getString("common_2")), false, true);
	}
}
