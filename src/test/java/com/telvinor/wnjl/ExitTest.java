/*
 * Tests the two ways out. The continue button on the SDK exit screen finishes only that screen.
 * Its exit button also finishes the login screen and logs the exit message under the test tag. The
 * back key on the login screen asks in a dialog, and yes ends the app.
 */
package com.telvinor.wnjl;

import static com.telvinor.wnjl.Game.click;
import static com.telvinor.wnjl.Game.open;
import static com.telvinor.wnjl.Game.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void theExitScreenConfirmsToThePlatformOrContinues() throws Exception {
		Game game = Game.start();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);

		// startExit starts the exit screen, which requests sensor landscape orientation.
		XqSDKManager.getInstance().startExit();
		XqSDKExit goOn = open(XqSDKExit.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, goOn.getRequestedOrientation());
		click(goOn, "goonBt");
		assertTrue(goOn.isFinishing());
		assertFalse(login.isFinishing());
		// Continuing must not log the exit message, which only the exit button produces.
		assertFalse(Game.logs("测试").contains("退出游戏"));

		XqSDKManager.getInstance().startExit();
		XqSDKExit exit = open(XqSDKExit.class);
		click(exit, "exitBt");
		assertTrue(exit.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(Game.logs("测试").contains("退出游戏"));
	}

	@Test
	public void backOnTheLoginScreenAsksAndYesEndsTheApp() throws Exception {
		Game game = Game.start();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("custom_dialog_title"), shadowOf(ask).getMessage());
		assertEquals(text("app_name"), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle(0); // the dialog hands the click on through the main looper
		assertFalse(ask.isShowing());
		assertFalse(game.activity.isFinishing());
		// No only closes the dialog: the game activity keeps running and the shadow process
		// records no kill.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle(0);
		// Yes logs onKillProcess to analytics, finishes the game activity and records this process
		// as killed.
		assertTrue(Game.logs("MobclickAgent").contains("onKillProcess"));
		assertTrue(game.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
