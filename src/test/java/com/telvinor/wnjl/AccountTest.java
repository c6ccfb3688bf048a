/*
 * Drives the SDK's account screens under Robolectric. Each test starts the game through Game,
 * calls login on the platform singleton, opens each started screen in turn, and checks toasts, the
 * accounts saved in the loginData preferences and the JSON results that reach the game. Results
 * are read with resultAfter, starting from the count of game events taken before login, so events
 * from earlier steps are passed over. Accounts are added to the shared SdkServer, so each test
 * uses its own user name.
 */
package com.telvinor.wnjl;

import static com.telvinor.wnjl.Game.click;
import static com.telvinor.wnjl.Game.idle;
import static com.telvinor.wnjl.Game.open;
import static com.telvinor.wnjl.Game.text;
import static com.telvinor.wnjl.Game.type;
import static com.telvinor.wnjl.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Reads the preferences file where accounts are saved in numbered slots: username0 and
	 * password0, username1 and password1, and so on.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginData", Context.MODE_PRIVATE);
	}

	@Test
	public void loginWithTheFormSavesTheAccountAndTheGameGetsUidAndToken() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("login01", "secret1");
		// Counting events first lets resultAfter pick out this login's result.
		int before = Game.gameEvents().size();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		type(login, "e_username", "login01");
		type(login, "e_password", "secret1");
		click(login, "loginButton");
		// Runs the looper until the server's answer has started the welcome screen.
		Game.waitUntil(Game::screenStarted);
		// A successful login through the form saves the account into slot 0.
		assertEquals("login01", saved().getString("username0", ""));
		assertEquals("secret1", saved().getString("password0", ""));

		XqSDKLoginIng welcome = open(XqSDKLoginIng.class);
		assertEquals("login01" + text("login_ing_2"), ((TextView) view(welcome, "logining_text")).getText().toString());
		// After 3000 ms of looper time the welcome screen has finished itself and the login form,
		// and by then the success has reached the game.
		idle(3000);
		assertTrue(welcome.isFinishing());
		assertTrue(login.isFinishing());
		JSONObject success = Game.resultAfter(before);
		assertEquals("onLoginSuccess", success.getString("event"));
		assertFalse(success.getString("uid").isEmpty());
		assertFalse(success.getString("token").isEmpty());
		assertTrue(game.platform.isLogined());

		// A second login while logged in adds exactly one event, equal to the first result, and
		// starts no screen.
		game.platform.login(0); // already logged in: answered at once
		assertEquals(success.toString(), Game.resultAfter(before + 1).toString());
		assertFalse(Game.screenStarted());
	}

	@Test
	public void emptyFieldsAndARefusedLoginSaySoAndTheGameHearsTheRefusal() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("login02", "secret2");
		int before = Game.gameEvents().size();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		// The empty user name is checked first and then the empty password, each with its own
		// toast.
		click(login, "loginButton");
		assertEquals(text("regist_2"), ShadowToast.getTextOfLatestToast());
		type(login, "e_username", "login02");
		click(login, "loginButton");
		assertEquals(text("regist_3"), ShadowToast.getTextOfLatestToast());

		type(login, "e_password", "wrong-password");
		click(login, "loginButton");
		// A wrong password gives code 2, with the toast text as msg. The unknown user below gives
		// a different msg.
		JSONObject refusal = Game.resultAfter(before);
		assertEquals(text("login_err_2"), ShadowToast.getTextOfLatestToast());
		assertEquals("onLoginFailed", refusal.getString("event"));
		assertEquals(text("login_err_2"), refusal.getString("msg"));
		assertEquals(2, refusal.getInt("code"));

		type(login, "e_username", "nobody02");
		click(login, "loginButton");
		// This is the second refusal, so it is event before+1, right after the first at before.
		assertEquals(text("login_err_1"), Game.resultAfter(before + 1).getString("msg"));
		assertFalse(game.platform.isLogined());
	}

	@Test
	public void aLoginThatCannotReachTheServerReachesTheGameAsAFailure() throws Exception {
		Game game = Game.start();
		int before = Game.gameEvents().size();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		type(login, "e_username", "offline09");
		type(login, "e_password", "secret9");
		// With the proxy port closed, the failure reaches the game with code -1 and the text of
		// common_1, the same resource name HttpPost hands to getError.
		Game.withServerDown(() -> {
			click(login, "loginButton");
			JSONObject failure = Game.resultAfter(before);
			assertEquals("onLoginFailed", failure.getString("event"));
			assertEquals(text("common_1"), failure.getString("msg"));
			assertEquals(-1, failure.getInt("code"));
		});
	}

	@Test
	public void aSavedAccountLogsInWithoutTheForm() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("auto03", "secret3");
		// A filled slot 0 makes login skip the form: the login screen has no user name field and
		// goes straight on to the welcome screen.
		saved().edit().putString("username0", "auto03").putString("password0", "secret3").commit();
		int before = Game.gameEvents().size();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		assertNull("no form", view(login, "e_username"));
		Game.waitUntil(Game::screenStarted);
		open(XqSDKLoginIng.class);
		idle(3000);
		assertEquals("onLoginSuccess", Game.resultAfter(before).getString("event"));
	}

	@Test
	public void logoutMakesTheNextLoginGoThroughTheSdkAgain() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("logout04", "secret4");
		game.loginWithForm("logout04", "secret4");
		game.platform.logout();
		assertFalse(game.platform.isLogined());
		int before = Game.gameEvents().size();
		game.platform.login(0);
		// After logout, login sends no event at once, unlike the already-logged-in case, and the
		// saved account goes through the SDK again.
		assertEquals(before, Game.gameEvents().size());
		open(XqSDKLogin.class);
		Game.waitUntil(Game::screenStarted); // the saved account logs in again
	}

	@Test
	public void switchAccountOnTheWelcomeScreenReturnsToTheFormAndDropsThatLogin() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("switch05", "secret5");
		saved().edit().putString("username0", "switch05").putString("password0", "secret5").commit();
		int before = Game.gameEvents().size();
		game.platform.login(0);
		open(XqSDKLogin.class);
		Game.waitUntil(Game::screenStarted);
		XqSDKLoginIng welcome = open(XqSDKLoginIng.class);
		// Switching account closes the welcome screen and reopens the form filled with that user
		// name. After the 3000 ms no result has reached the game and the platform stays logged
		// out.
		click(welcome, "logining_changeBt");
		assertTrue(welcome.isFinishing());
		XqSDKLogin form = open(XqSDKLogin.class);
		assertEquals("switch05", ((EditText) view(form, "e_username")).getText().toString());
		idle(3000);
		assertEquals(before, Game.gameEvents().size());
		assertFalse(game.platform.isLogined());
	}

	@Test
	public void savedAccountsListPicksAndDeletesAccounts() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("first06", "secret6a");
		// With two slots, slot 1 is the newer one: auto-login uses it, and the accounts list shows
		// it at position 0.
		saved().edit().putString("username0", "older06").putString("password0", "secret6b")
				.putString("username1", "first06").putString("password1", "secret6a").commit();
		game.platform.login(0); // auto-login with the newest, then a switch of account shows the form
		open(XqSDKLogin.class);
		Game.waitUntil(Game::screenStarted);
		click(open(XqSDKLoginIng.class), "logining_changeBt");
		XqSDKLogin form = open(XqSDKLogin.class);
		ListView list = (ListView) view(form, "login_listView");
		// The list stays hidden until login_moreAccBt is pressed. Picking an entry fills both
		// fields and hides the list again.
		assertEquals(View.GONE, list.getVisibility());

		click(form, "login_moreAccBt");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount()); // the newest first
		// Position 1 is slot 0, because the list shows slot 1 first.
		list.performItemClick(null, 1, 1);
		assertEquals("older06", ((EditText) view(form, "e_username")).getText().toString());
		assertEquals("secret6b", ((EditText) view(form, "e_password")).getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		click(form, "login_moreAccBt");
		// Deleting position 0 removes slot 1 and leaves slot 0 in place. Deleting the last entry
		// empties the preferences and hides both the list and its button.
		list.getAdapter().getView(0, null, list).findViewById(Game.id(form, "login_item_delBt")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("older06", saved().getString("username0", ""));
		assertFalse(saved().contains("username1"));
		list.getAdapter().getView(0, null, list).findViewById(Game.id(form, "login_item_delBt")).performClick();
		assertTrue(saved().getAll().isEmpty());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, view(form, "login_moreAccBt").getVisibility());
	}

	@Test
	public void registerCreatesTheAccountAndLogsItInAtOnce() throws Exception {
		Game game = Game.start();
		int before = Game.gameEvents().size();
		game.platform.login(0);
		XqSDKLogin login = open(XqSDKLogin.class);
		// The register button finishes the login screen and starts the register screen.
		click(login, "registButton");
		assertTrue(login.isFinishing());
		XqSDKRegist regist = open(XqSDKRegist.class);
		type(regist, "e_username", "regist07");
		type(regist, "e_password", "secret7");
		click(regist, "registButton");
		// Registering reports a login success at once, shows the success toast and saves the new
		// account into slot 0.
		JSONObject success = Game.resultAfter(before);
		assertEquals(text("regist_succ_1"), ShadowToast.getTextOfLatestToast());
		assertEquals("onLoginSuccess", success.getString("event"));
		assertTrue(regist.isFinishing());
		assertEquals("regist07", saved().getString("username0", ""));
		assertTrue(game.platform.isLogined());
	}

	@Test
	public void registerSaysWhatIsWrongAndBackReturnsToTheLoginScreen() throws Exception {
		Game game = Game.start();
		Game.server.addAccount("taken08", "secret8");
		game.platform.login(0);
		click(open(XqSDKLogin.class), "registButton");
		XqSDKRegist regist = open(XqSDKRegist.class);
		// Checks run in this order: empty name, empty password, then the server's answer for a
		// taken name and for a two-letter name, each shown as a toast.
		click(regist, "registButton");
		assertEquals(text("regist_2"), ShadowToast.getTextOfLatestToast());
		type(regist, "e_username", "taken08");
		click(regist, "registButton");
		assertEquals(text("regist_3"), ShadowToast.getTextOfLatestToast());
		type(regist, "e_password", "secret8");
		click(regist, "registButton");
		// The server's answer comes back through the looper, so the toast is waited for instead of
		// read at once.
		Game.waitUntil(() -> text("regist_err_6").equals(ShadowToast.getTextOfLatestToast()));
		type(regist, "e_username", "ab");
		click(regist, "registButton");
		Game.waitUntil(() -> text("regist_err_3").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(regist.isFinishing());

		// Back finishes the register screen and starts the login screen again.
		click(regist, "backBt");
		assertTrue(regist.isFinishing());
		open(XqSDKLogin.class);
	}
}
