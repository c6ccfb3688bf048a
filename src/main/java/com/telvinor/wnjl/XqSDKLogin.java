/*
 * Shows the SDK login screen, or logs in at once with the most recent saved account, posts the
 * credentials and passes a successful reply to XqSDKManager.startLoginIng. Saved accounts live in
 * the "loginData" preferences as key pairs usernameN/passwordN, and a higher N means a more recent
 * account. onCreate reads them newest first into two parallel lists, which the dropdown
 * ListViewAdapter shows and its delete buttons trim. On success startLogin rewrites the store so
 * the account gets the highest index. On failure it reports to the Platform and deletes the listed
 * accounts. The broadcast "com.turing.login.colose" finishes the screen, with the receiver
 * registered in onCreate and unregistered in onDestroy.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltenix.frame.ui.ActivityManager;
import com.seltenix.frame.utils.Log;
import com.seltenix.wan.Platform;
import com.telvinor.wnjl.lib.XqRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XqSDKLogin extends Activity {

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static XqSDKLogin myContext = null;
	private Activity context;
	private String mUsename;
	private String mPassword;
	private ProgressDialog mProgress = null;
	private ImageButton moreButton = null;
	/**
	 * Parallel to passwordlist: index i in both lists is the same account, newest first, and the
	 * item-click and delete handlers depend on this alignment.
	 */
	private List<String> usernamelist;
	private List<String> passwordlist;
	private ListView listView = null;
	/**
	 * True while the account dropdown is shown; every handler changes it together with listView
	 * visibility and the arrow rotation (90 open, -90 closed).
	 */
	private boolean isOpen = false;
	private Platform platform;
	private DynamicReceiver dynamicReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// NOT_TOUCH_MODAL lets touches outside this window reach windows behind it.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// 接收窗口外的触摸事件
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		myContext = this;
		context = this;

		// Only the two landscape settings are honoured; any other value gives portrait.
		if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (XqSDKManager.getInstance().getScreenOrentation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		SharedPreferences sharedData = this.getSharedPreferences("loginData",
				Context.MODE_PRIVATE);
		Map<String, ?> allEntries = sharedData.getAll();
		usernamelist = new ArrayList<String>();
		passwordlist = new ArrayList<String>();
		// Assumes the store holds only username/password pairs: 6 entries give count 3, so keys 2,
		// 1, 0 are read, list index 0 is username2, and the first pass (i == count - 1) makes it
		// the default. With an empty store the loop is skipped and mUsename stays null.
		int count = allEntries.size() / 2;
		for (int i = count - 1; i >= 0; i--) {
			String username = sharedData.getString("username" + i, "");
			usernamelist.add(username);
			String password = sharedData.getString("password" + i, "");
			passwordlist.add(password);
			if (i == count - 1) {
				mUsename = username;
				mPassword = password;
			}
		}
		Bundle data = getIntent().getExtras();
		// 0 asks for auto-login, and getInt also returns 0 when the key is absent.
		int isAutoLogin = data.getInt("antoLogin");

		platform = data.getParcelable("platform");

		// Auto-login skips loadLogin, so no layout is set and only the progress dialog from
		// startLogin is shown.
		if (isAutoLogin == 0 && mUsename != null && mPassword != null) {
			Log.e("测试", "自动登录");
			startLogin();
		} else {
			Log.e("测试", "登录");
			loadLogin();
		}
		// 动态注册
		dynamicReceiver = new DynamicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.turing.login.colose");
		// Lets XqSDKLoginIng.closeLoginIng close this screen once a login is under way.
		registerReceiver(dynamicReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("测试", "onDestroy");
		unregisterReceiver(dynamicReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. It collapses the dropdown
		// and consumes the event. isOpen only becomes true through moreButton, so listView and
		// moreButton are already set here.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			if (isOpen) {
				isOpen = false;
				listView.setAdapter(null);
				listView.setVisibility(View.GONE);
				moreButton.setRotation(-90);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public static void exitGame() {
		ActivityManager.getInstance().AppExit(null);
	}

	/**
	 * Built lazily and set back to null after each back press, so every press creates a fresh
	 * dialog from the builder.
	 */
	AlertDialog dDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			PackageManager pm = this.getPackageManager();
			Resources res = this.getResources();
			// The dialog strings are looked up by name at run time, and getIdentifier returns 0
			// when a name is missing.
			int exit_dialog_title_int = res.getIdentifier("custom_dialog_title",
					"string", this.getPackageName());
			int exit_dialog_but2_int = res.getIdentifier("custom_dialog_button2",
					"string", this.getPackageName());
			int exit_dialog_but1_int = res.getIdentifier("custom_dialog_button1",
					"string", this.getPackageName());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(pm.getApplicationIcon(this.getApplicationInfo()));
			builder.setTitle(pm.getApplicationLabel(this.getApplicationInfo()));
			builder.setMessage(exit_dialog_title_int);			
			builder.setCancelable(false);
			builder.setNegativeButton(exit_dialog_but2_int,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(exit_dialog_but1_int,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							XqSDKLogin.exitGame();
						}
					});
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			if (dDialog == null) {
				dDialog = builder.create();
			}
			LayoutParams p = dDialog.getWindow().getAttributes();
			// The dialog takes five sixths of the screen width, for example 1080 px gives 900 px.
			p.width = width * 5 / 6;
			p.height = LayoutParams.WRAP_CONTENT;
			dDialog.getWindow().setAttributes(p);
			// Showing a dialog on a finishing activity raises a window-token error, so it is shown
			// only while the activity is alive.
			if (!this.isFinishing()) {
				Log.d("ApplicationInfo",
						"Activity is Finishing :" + this.isFinishing());
				dDialog.show();
			} else {
				Log.d("ApplicationInfo",
						"Activity is Finishing :" + this.isFinishing());
			}
			dDialog = null;

			// super.onKeyDown is not called, so Back does not finish the screen; only the dialog's
			// buttons decide.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Deletes from the store each name in usernamelist, one store rewrite per name; the in-memory
	 * lists stay as they are.
	 */
	private void logout() {
		if (usernamelist != null) {
			for (int i = 0; i < usernamelist.size(); i++) {
				delLoginData(usernamelist.get(i));
			}
		}
	}

	/**
	 * Inflates the manual login layout and prefills it with the default account chosen in
	 * onCreate.
	 */
	private void loadLogin() {
		final View viewData = LayoutInflater.from(context).inflate(
				XqRes.getResofR(context).getLayout("xq_login_layer"), null);
		setContentView(viewData);
		final EditText usenameEdit = (EditText) viewData
				.findViewById(XqRes.getResofR(context).getId("e_username"));
		final EditText passwordEdit = (EditText) viewData
				.findViewById(XqRes.getResofR(context).getId("e_password"));

		if (mUsename != null) {
			usenameEdit.setText(mUsename);
		}

		if (mPassword != null) {
			passwordEdit.setText(mPassword);
		}
		moreButton = (ImageButton) viewData.findViewById(XqRes.getResofR(context).getId("login_moreAccBt"));
		moreButton.setRotation(-90);
		// Looked up through the activity rather than viewData; this works only because viewData
		// has just become the content view.
		listView = (ListView) context.findViewById(XqRes.getResofR(context).getId("login_listView"));
		listView.setVisibility(View.GONE);
		// With no saved accounts the dropdown arrow is hidden.
		if (usernamelist.size() <= 0) {
			moreButton.setVisibility(View.GONE);
		}			
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				isOpen = !isOpen;
				
				if (isOpen) {
					// Each open builds a new adapter over the live usernamelist, so the adapter's
					// deletions change this list directly.
					listView.setAdapter(new ListViewAdapter(usernamelist));
					listView.setVisibility(View.VISIBLE);
					moreButton.setRotation(90);
					listView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// position indexes both parallel lists.
									mUsename = usernamelist.get(position);
									mPassword = passwordlist.get(position);
									usenameEdit.setText(mUsename);
									passwordEdit.setText(mPassword);
									isOpen = false;
									listView.setAdapter(null);
									listView.setVisibility(View.GONE);
									moreButton.setRotation(-90);
								}
							});
				} else {
					listView.setAdapter(null);
					listView.setVisibility(View.GONE);
					moreButton.setRotation(-90);
				}
			}
		});
		Button registButton = (Button) viewData
				.findViewById(XqRes.getResofR(context).getId("registButton"));
		registButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("测试", "4444444444");
				// Closes this screen, then asks XqSDKManager to start registration with the same
				// platform.
				context.finish();
				XqSDKManager.getInstance().startRegist(platform);
			}
		});

		Button loginButton = (Button) viewData
				.findViewById(XqRes.getResofR(context).getId("loginButton"));
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String username = usenameEdit.getText().toString();
				// An empty username shows regist_2, an empty password shows regist_3, and only
				// when both are filled does the login start.
				if (username.length() == 0) {
					Toast.makeText(
							context,
							XqRes.getResofR(context).getString("regist_2"),
							Toast.LENGTH_SHORT).show();
				} else {
					String password = passwordEdit.getText().toString();
					if (password.length() == 0) {
						Toast.makeText(
								context,
								XqRes.getResofR(context).getString("regist_3"),
								Toast.LENGTH_SHORT).show();
					} else {
						// Stored in fields because the startLogin callback reads them later to
						// save the account.
						mUsename = username;
						mPassword = password;
						startLogin();
					} 
				}
			}
		});
		Log.e("测试", "loadLogin");
	}

	/**
	 * Sends act/pwd as a UTF-8 form to the doLoginServer action. HttpPost answers through getParse
	 * with the JSON reply or through getError.
	 */
	private void startLogin() {
		Log.e("测试", "调到 startLogin");
		openProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", mUsename);
		map.put("pwd", mPassword);

		HttpPost.getInstance().PostData("c=mobile_app&a=doLoginServer&v=json", map,
				"utf-8", new HttpPost.OnActionListener() {
					@Override
					public void getParse(String parse) {
						closeProgress();
						try {
							JSONObject object = new JSONObject(parse);							
							String ret = object.getString("ret");
							// The value is unused, but a reply without "state" throws
							// JSONException and goes to getError("common_1").
							object.getString("state");
														
							int rt = Integer.parseInt(ret);
							// A positive ret means success; zero or a negative value is a failure
							// code.
							if (rt > 0) {
								String uid = object.getString("uid");
								String token = object.getString("token");
								// 记录本地账户
								SharedPreferences sharedData = getSharedPreferences("loginData", Context.MODE_PRIVATE);
								SharedPreferences.Editor sharedEditor = sharedData.edit();								
								Map<String, ?> allEntries = sharedData.getAll();
								// Rebuilds the store oldest first, drops the first entry equal to
								// the current user, rewrites indices 0..n-1 and appends the user
								// at n. Example: a, b, c with login as a gives username0=b,
								// username1=c, username2=a, and the next onCreate lists a, c, b
								// with a as default.
								int count = allEntries.size() / 2;
								List<String> namelist = new ArrayList<String>();
								List<String> passlist = new ArrayList<String>();
								for (int i = 0; i < count; i++) {
									String user = sharedData.getString("username" + i, "");
									namelist.add(user);
									String pass = sharedData.getString("password" + i, "");
									passlist.add(pass);
								}
								for (int i = 0; i < namelist.size(); i++) {
									String user = namelist.get(i);
									if (user.equals(mUsename)) {
										namelist.remove(i);
										passlist.remove(i);
										break;
									}
								}

								// Editor.clear() is applied before the puts on commit, whatever
								// the call order, so old keys go and the new puts stay.
								sharedEditor.clear();
								for (int i = 0; i < namelist.size(); i++) {
									String user = namelist.get(i);
									String pass = passlist.get(i);
									sharedEditor.putString("username" + i, user);
									sharedEditor.putString("password" + i, pass);
									sharedEditor.commit();
								}
								sharedEditor.putString("username" + namelist.size(), mUsename);
								sharedEditor.putString("password" + namelist.size(), mPassword);
								sharedEditor.commit();

								Log.e("测试", "Platform.isNeedIntercept"+ Platform.isNeedIntercept);
								// 登录进行中										
								XqSDKManager.getInstance().startLoginIng(uid,
										mUsename, token, platform);
								return;
							}
							// Example: ret -3 gives login_err_3. Codes outside 1 to 12, including
							// 0, leave errString empty, so nothing is shown and the Platform is
							// not told.
							rt = Math.abs(rt);
							String errString = "";
							if (rt == 1) {
								errString = "login_err_1";
							} else if (rt == 2) {
								errString = "login_err_2";
							} else if (rt == 3) {
								errString = "login_err_3";
							} else if (rt == 4) {
								errString = "login_err_4";
							} else if (rt == 5) {
								errString = "login_err_5";
							} else if (rt == 6) {
								errString = "login_err_6";
							} else if (rt == 7) {
								errString = "login_err_7";
							} else if (rt == 8) {
								errString = "login_err_8";
							} else if (rt == 9) {
								errString = "login_err_9";
							} else if (rt == 10) {
								errString = "login_err_10";
							} else if (rt == 11) {
								errString = "login_err_11";
							} else if (rt == 12) {
								errString = "login_err_12";
							}

							if (errString.length() > 0) {
								Toast.makeText(
										context,
										XqRes.getResofR(context).getString(
												errString),
										Toast.LENGTH_SHORT).show();
								// Passes the error text and code rt to the Platform, then removes
								// the saved accounts still in usernamelist.
								if (platform != null) {
									platform.loginfailed(0,
											getString(XqRes.getResofR(context)
													.getString(errString)), rt);
									logout();
									Log.e("测试", "4444444444444");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply takes the same path as a request failure, with
							// message common_1 and code -1.
							getError("common_1");
						}
					}

					@Override
					public void getError(String parse) {
						// Reports code -1 with the named message, then closes the progress dialog;
						// reached from HttpPost and from the JSON catch above.
						if (platform != null) {
							platform.loginfailed(
									0,
									getString(XqRes.getResofR(context).getString(
													parse)), -1);
						}
						Log.e("测试", "33333333333333");
						closeProgress();
					}
				});
	}

	/**
	 * Reads the pairs in index order, drops the first one matching name, then clears and rewrites
	 * so the indices stay gap-free; deleting b from a, b, c gives username0=a, username1=c. When
	 * nothing matches, the same data is rewritten, all in one commit.
	 */
	private void delLoginData(String name) {

		SharedPreferences sharedData = getSharedPreferences("loginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedEditor = sharedData.edit();

		Map<String, ?> allEntries = sharedData.getAll();
		int count = allEntries.size() / 2;
		List<String> namelist = new ArrayList<String>();
		List<String> passlist = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String username = sharedData.getString("username" + i, "");
			namelist.add(username);
			String password = sharedData.getString("password" + i, "");
			passlist.add(password);
		}
		for (int i = 0; i < namelist.size(); i++) {
			String username = namelist.get(i);
			if (username.equals(name)) {
				namelist.remove(i);
				passlist.remove(i);
				break;
			}
		}

		sharedEditor.clear();
		for (int i = 0; i < namelist.size(); i++) {
			String username = namelist.get(i);
			String password = passlist.get(i);
			sharedEditor.putString("username" + i, username);
			sharedEditor.putString("password" + i, password);
		}
		sharedEditor.commit();
	}

	private void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private void openProgress() {
		// Any earlier dialog is dismissed first, so mProgress holds at most one.
		closeProgress();
		mProgress = BaseHelper.showProgress(context, null, getString(XqRes
				.getResofR(this).getString("common_2")), false, true);
	}

	/**
	 * Keeps the given list itself, not a copy, so removals here change usernamelist. getItem
	 * returns null, so callers work by position.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private List<String> itemViews;

		public ListViewAdapter(List<String> usernamelist) {
			itemViews = usernamelist;
		}

		@Override
		public int getCount() {
			return itemViews.size();
		}

		@Override
		public View getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reused rows get a new delete listener on every bind, so it always holds the row's
			// current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						XqRes.getResofR(context).getLayout("xq_login_item"),
						null);
			}

			TextView nameText = (TextView) convertView
					.findViewById(XqRes.getResofR(context).getId(
							"login_item_title"));
			String name = itemViews.get(position);
			nameText.setText(name);

			ImageButton delButton = (ImageButton) convertView
					.findViewById(XqRes.getResofR(context).getId(
							"login_item_delBt"));
			delButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes the account from the store first, then from the shared name list.
					delLoginData(itemViews.get(position));
					itemViews.remove(position);
					// 保持密码列表与账号列表同步
					if (itemViews == usernamelist && position < passwordlist.size()) {
						passwordlist.remove(position);
					}

					// Deleting the last account hides the arrow and collapses the list; otherwise
					// the same adapter redraws from the shortened list.
					if (itemViews.size() <= 0) {
						if (moreButton != null) {
							moreButton.setRotation(-90);
							moreButton.setVisibility(View.GONE);
						}
						isOpen = false;
						listView.setAdapter(null);
						listView.setVisibility(View.GONE);
					} else {
						ListViewAdapter sAdapter = (ListViewAdapter) listView.getAdapter();
						sAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Finishes this activity when the close broadcast arrives.
	 */
	private class DynamicReceiver extends BroadcastReceiver {

		public DynamicReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("测试", "广播广播******");
			finish();
		}

	}
}
