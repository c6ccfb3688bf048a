/*
 * Drives the pay screen, XqSDKPay, from start to finish under Robolectric. Each test logs a new
 * account into a running game, registers product gem60 and asks the platform to pay, which opens
 * the pay screen. The tests then press views by their id names and read the result the game
 * received from Game's list of recorded events. The Alipay and SwiftPass classes are told the next
 * outcome with answerNext before the pay button is pressed, and Game.server can be made to fail
 * one action or be taken down. To isolate a result, a test counts the game events before an action
 * and reads what was recorded after that count.
 */
package com.telvinor.wnjl;

import static com.telvinor.wnjl.Game.click;
import static com.telvinor.wnjl.Game.idle;
import static com.telvinor.wnjl.Game.open;
import static com.telvinor.wnjl.Game.text;
import static com.telvinor.wnjl.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayPlugin;
import com.telvinor.wnjl.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Set by payScreen, so each test works on the game and the user that it started itself.
	 */
	private Game game;
	/**
	 * The logged-in user's id, which a successful payment must report back as userId.
	 */
	private String uid;

	/** The running, logged-in game with one product; opens the pay screen for it. */
	private XqSDKPay payScreen(String account) throws Exception {
		// The stream id "stream-1" given to pay is the value the success test expects back as
		// consumeStreamId.
		game = Game.start();
		Game.server.addAccount(account, "secret");
		uid = game.loginWithForm(account, "secret").getString("uid");
		game.platform.AddQueryProductID("gem60", 6.0f, "60钻石", "60颗钻石");
		game.platform.pay("gem60", "stream-1", "1", "sign");
		return open(XqSDKPay.class);
	}

	private static JSONObject payResult(XqSDKPay pay) throws Exception {
		// Counting first makes resultAfter ignore events from the login and from earlier payments
		// on the same game.
		int before = Game.gameEvents().size();
		click(pay, "pay_Bt");
		return Game.resultAfter(before);
	}

	@Test
	public void alipayShowsTheProductAndAnUnpaidOrderReachesTheGameAsAFailure() throws Exception {
		XqSDKPay pay = payScreen("alipay01");
		assertEquals("60钻石", ((TextView) view(pay, "pay_shopname")).getText().toString());
		assertEquals("¥6.0", ((TextView) view(pay, "pay_shopprice")).getText().toString());
		JSONObject failure = payResult(pay);
		assertEquals("onPayFailed", failure.getString("event"));
		// No answerNext was set, so PayTask answers resultStatus 4000 (unpaid), and the game
		// receives that code.
		assertEquals(4000, failure.getInt("code"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void alipayPaidShowsThePayOverDialogAndTheGameGetsTheIds() throws Exception {
		XqSDKPay pay = payScreen("alipay02");
		// The answer is used by the next PayTask.pay call only and then cleared, so later payments
		// fall back to 4000.
		PayTask.answerNext("9000");
		JSONObject success = payResult(pay);
		assertEquals("onPaySuccess", success.getString("event"));
		assertEquals("gem60", success.getString("productId"));
		assertEquals("stream-1", success.getString("consumeStreamId"));
		assertEquals(uid, success.getString("userId"));
		assertTrue(success.getString("orderId").startsWith("XQ"));
		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
		over.findViewById(Game.id(pay, "payover_backBt")).performClick();
		assertFalse(over.isShowing());
	}

	@Test
	public void alipayCancelledReachesTheGameAsACancel() throws Exception {
		XqSDKPay pay = payScreen("alipay03");
		PayTask.answerNext("6001");
		assertEquals("onPayCancel", payResult(pay).getString("event"));
	}

	@Test
	public void wechatGoesThroughSwiftPassAndTheEntryActivity() throws Exception {
		XqSDKPay pay = payScreen("wechat04");
		// Choosing WeChat before paying sends the order through PayPlugin.unifiedAppPay instead of
		// PayTask.
		click(pay, "pay_wxBt");
		click(pay, "pay_Bt");
		// PayPlugin starts WXPayEntryActivity, so the test waits for a started screen before it
		// looks for dialogs.
		Game.waitUntil(Game::screenStarted);
		ProgressDialog prepay = null;
		// Every shown dialog is searched because the prepay progress dialog need not be the latest
		// one; it is the one titled app_tip, and the last match wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && text("app_tip").equals(shadowOf(dialog).getTitle())) {
				prepay = (ProgressDialog) dialog;
			}
		}
		assertNotNull("the prepay progress dialog", prepay);
		assertEquals(text("getting_prepayid"), shadowOf(prepay).getMessage());
		// The dialog must already be dismissed once the prepay request has been answered.
		assertFalse(prepay.isShowing());

		int before = Game.gameEvents().size();
		// Opening the entry activity delivers the errCode that PayPlugin put in its intent, here
		// -1 because no answerNext was set.
		WXPayEntryActivity entry = open(WXPayEntryActivity.class);
		JSONObject failure = Game.resultAfter(before);
		assertEquals("onPayFailed", failure.getString("event"));
		assertEquals(-1, failure.getInt("code"));
		assertTrue(entry.isFinishing());
		// The pay screen finishes only after queued work runs, so the looper is idled before the
		// check.
		idle(10);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void wechatPaidAndCancelledReachTheGame() throws Exception {
		XqSDKPay pay = payScreen("wechat05");
		click(pay, "pay_wxBt");
		// errCode 0 makes the entry activity report a paid order.
		PayPlugin.answerNext(0);
		click(pay, "pay_Bt");
		Game.waitUntil(Game::screenStarted);
		int before = Game.gameEvents().size();
		open(WXPayEntryActivity.class);
		assertEquals("onPaySuccess", Game.resultAfter(before).getString("event"));

		// A second payment on the same game, with a new stream id, opens a new pay screen.
		game.platform.pay("gem60", "stream-2", "1", "sign");
		pay = open(XqSDKPay.class);
		click(pay, "pay_wxBt");
		// errCode -2 is reported to the game as a cancel.
		PayPlugin.answerNext(-2);
		click(pay, "pay_Bt");
		Game.waitUntil(Game::screenStarted);
		before = Game.gameEvents().size();
		open(WXPayEntryActivity.class);
		assertEquals("onPayCancel", Game.resultAfter(before).getString("event"));
	}

	@Test
	public void unknownProductOpensNothingAndARefusedOrderFails() throws Exception {
		payScreen("refused06");
		game.platform.pay("no-such-product", "stream-3", "1", "sign");
		// A product id that was never registered with AddQueryProductID opens no pay screen.
		assertFalse(Game.screenStarted());

		game.platform.logout(); // no account: the server refuses the order
		game.platform.pay("gem60", "stream-4", "1", "sign");
		XqSDKPay pay = open(XqSDKPay.class);
		JSONObject failure = payResult(pay);
		assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("onPayFailed", failure.getString("event"));
		assertEquals("账号不存在", failure.getString("msg"));
		assertEquals("账号不存在", payResult(pay).getString("msg")); // the pay button can be pressed again
	}

	@Test
	public void anOrderThatCannotReachTheServerSaysSoAndFails() throws Exception {
		XqSDKPay pay = payScreen("offline10");
		// When the server cannot be reached at all, both the toast and the failure's msg use the
		// common_1 text.
		Game.withServerDown(() -> {
			JSONObject failure = payResult(pay);
			assertEquals(text("common_1"), ShadowToast.getTextOfLatestToast());
			assertEquals("onPayFailed", failure.getString("event"));
			assertEquals(text("common_1"), failure.getString("msg"));
		});

		Game.server.failNext("alipayapp"); // the order is made, the Alipay order is not
		JSONObject failure = payResult(pay);
		assertEquals(text("common_1"), ShadowToast.getTextOfLatestToast());
		assertEquals("onPayFailed", failure.getString("event"));
		assertEquals(text("common_1"), failure.getString("msg"));
		assertEquals(4000, payResult(pay).getInt("code")); // tried again: unpaid

		click(pay, "pay_wxBt");
		// With the xywxapp action failing, a toast is shown and WXPayEntryActivity is never
		// started.
		Game.server.failNext("xywxapp");
		int toasts = ShadowToast.shownToastCount();
		click(pay, "pay_Bt");
		// The toast count is read before the click, so the wait ends only when a new toast appears
		// after the WeChat order request.
		Game.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(text("common_1"), ShadowToast.getTextOfLatestToast());
		assertFalse(Game.screenStarted());
	}

	@Test
	public void thePayScreensBackKeyOrButtonAsksAndExitCancelsThePayment() throws Exception {
		XqSDKPay pay = payScreen("leave07");
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A key other than back must not open the confirm dialog.
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Back asks for confirmation instead of finishing, and goonBt keeps the payment open.
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(pay.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(Game.id(pay, "goonBt")).performClick();
		assertFalse(ask.isShowing());
		assertFalse(pay.isFinishing());

		int before = Game.gameEvents().size();
		// The on-screen back button opens the same dialog, and exitBt finishes the screen and
		// sends onPayCancel.
		click(pay, "pay_backBt");
		ShadowDialog.getLatestDialog().findViewById(Game.id(pay, "exitBt")).performClick();
		assertTrue(pay.isFinishing());
		assertEquals("onPayCancel", Game.resultAfter(before).getString("event"));
	}

	@Test
	public void backInTheGameWithAPaymentOpenTheGameHearsCancelAfterThreeSeconds() throws Exception {
		payScreen("timeout08");
		int before = Game.gameEvents().size();
		// Pausing and resuming the game while a payment is open starts a timer: nothing reaches
		// the game at 2900 ms, and onPayCancel has arrived by 3100 ms.
		game.controller.pause().resume();
		idle(2900);
		assertEquals(before, Game.gameEvents().size());
		idle(200);
		assertEquals("onPayCancel", Game.resultAfter(before).getString("event"));
	}

	@Test
	public void payCloseProgressClosesTheOpenPayScreensProgress() throws Exception {
		XqSDKPay pay = payScreen("progress09");
		// With no answer set, pressing pay shows a progress dialog.
		click(pay, "pay_Bt");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The manager singleton reaches the open pay screen's dialog without a reference to the
		// screen.
		XqSDKManager.getInstance().payCloseProgress();
		assertFalse(progress.isShowing());
	}
}
