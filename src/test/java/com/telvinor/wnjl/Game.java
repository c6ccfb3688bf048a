package com.telvinor.wnjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.seltenix.template.AppActivity;
import com.seltenix.wan.Platform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/** The running game for a test: AppActivity started as Android starts it, with the SDK server stand-in up. */
final class Game {
	/**
	 * Static, so one server serves every test in the JVM; launch starts it only once.
	 */
	static SdkServer server;
	final ActivityController<AppActivity> controller;
	final AppActivity activity;
	final Platform platform;

	private Game() {
		// setup runs create, start and resume, as Android does when the app is launched.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		platform = Platform.getInstance(activity);
		platform.logout(); // the platform is a process-wide singleton: each test starts logged out
	}

	/** Starts the game activity; the SDK's loading screen is started, not yet shown. */
	static Game launch() throws Exception {
		if (server == null) {
			// The SDK's requests go through the JVM's HTTPS proxy, and the server is started on
			// that port.
			server = SdkServer.start(Integer.getInteger("https.proxyPort"));
		}
		return new Game();
	}

	/**
	 * Starts the game activity and lets the loading screen run its course, and the pay timeout that an
	 * earlier test's payment left on the singleton platform, which the game's resume started.
	 */
	static Game start() throws Exception {
		Game game = launch();
		open(XqSDKLoadIng.class);
		// Just over 3 s of looper time, enough for the loading screen and any pending pay timeout.
		idle(3100);
		return game;
	}

	/** Runs action with no server to reach: the JVM's HTTPS proxy then points at a closed port. */
	static void withServerDown(ThrowingRunnable action) throws Exception {
		String port = System.getProperty("https.proxyPort");
		// Nothing listens on port 1, so every request fails and reaches the failure path.
		System.setProperty("https.proxyPort", "1");
		try {
			action.run();
		} finally {
			// Restored even when the action throws, so later tests reach the server. The property
			// must have been set, because setProperty throws on a null value.
			System.setProperty("https.proxyPort", port);
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Creates the next SDK screen that was started (the game's own restarts passed over), as Android would. */
	static <T extends Activity> T open(Class<T> screen) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + screen.getSimpleName() + " was started", intent);
		} while (intent.getComponent().getClassName().equals(AppActivity.class.getName()));
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// extras cross a Parcel between activities, so each screen gets its own copy of the platform
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Parcelable extras need the screen's class loader to be read back.
		delivered.setExtrasClassLoader(screen.getClassLoader());
		return Robolectric.buildActivity(screen, delivered).setup().get();
	}

	/** Whether some screen other than the game was started and not yet opened. */
	static boolean screenStarted() {
		// peek leaves the intent queued for open.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent != null && !intent.getComponent().getClassName().equals(AppActivity.class.getName());
	}

	/** Runs the main looper until condition holds, while the SDK's HTTP and pay threads answer. */
	static void waitUntil(BooleanSupplier condition) {
		// Uses wall-clock time, not looper time, because the background threads run in real time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the HTTP and pay threads time to post back to the looper.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets ms of the main looper's clock pass, running what is due. */
	static void idle(long ms) {
		// Advances only the looper's clock and runs the delayed messages that fall due; background
		// threads are not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** What reached the game's C++ side: plain events as text, platform results as JSON text. */
	static List<String> gameEvents() {
		// Every message logged under this tag counts as a game event, in the order it was sent.
		return logs("Cocos2dxHelper");
	}

	/** Waits for the next platform result that reaches the game after the first `after` events. */
	static JSONObject resultAfter(final int after) throws JSONException {
		// after is a count taken earlier, so the result is the first event past it; for example,
		// after = 5 returns the sixth event.
		waitUntil(() -> gameEvents().size() > after);
		return new JSONObject(gameEvents().get(after));
	}

	static void type(Activity screen, String idName, String text) {
		((TextView) screen.findViewById(id(screen, idName))).setText(text);
	}

	static void click(Activity screen, String idName) {
		screen.findViewById(id(screen, idName)).performClick();
	}

	static View view(Activity screen, String idName) {
		return screen.findViewById(id(screen, idName));
	}

	static int id(Activity screen, String idName) {
		// Returns 0 when the screen has no such id, and findViewById(0) then yields null.
		return screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
	}

	static String text(String stringName) {
		return RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(stringName, "string", RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Logs in through the login form and the welcome screen; returns the login success the game got. */
	JSONObject loginWithForm(String name, String password) throws JSONException {
		int before = gameEvents().size();
		platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		type(login, "e_username", name);
		type(login, "e_password", password);
		click(login, "loginButton");
		waitUntil(Game::screenStarted);
		open(XqSDKLoginIng.class);
		idle(3000); // the welcome screen scrolls in, waits and scrolls out
		return resultAfter(before);
	}
}
