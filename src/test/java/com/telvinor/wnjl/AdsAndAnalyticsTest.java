/*
 * Checks, through the messages logged under each ad and analytics library's tag, that game start,
 * pause and resume and the UMMobclickController calls reach every service. It also checks that
 * video ad callbacks turn into both analytics events and game events. assertLogged only requires
 * the expected messages to be present, in any order and among others, and on failure it lists
 * everything logged under that tag.
 */
package com.telvinor.wnjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.UMMobclickController;
import com.vungle.publisher.VungleAdEventListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

	private static void assertLogged(String tag, String... messages) {
		assertTrue(tag + " " + Game.logs(tag), Game.logs(tag).containsAll(Arrays.asList(messages)));
	}

	@Test
	public void theGameStartsVungleWithTheAppIdAndPlacementAndHearsThatNoAdIsReady() throws Exception {
		Game.start();
		// Start alone must set up the ad library with the Vungle_app_id string and one placement,
		// turn sound on, and tell the game that no ad is ready yet.
		assertLogged("VunglePub", "init " + Game.text("Vungle_app_id") + " [DEFAULT-PLACEMENT]", "setSoundEnabled true");
		assertLogged("MobclickAgent", "onEvent Vungle_VideoAd_onAdPlayableChanged");
		assertTrue(Game.gameEvents().contains("onVideoAdUnReceive"));
	}

	@Test
	public void adEventsMapToAnalyticsAndTheGame() throws Exception {
		Game.start();
		// The listener is read by reflection from a private static field of VungleAd, hence
		// get(null), so the test can call its callbacks directly.
		Field field = com.seltenix.advertisement.VungleAd.class.getDeclaredField("vungleListener");
		field.setAccessible(true);
		VungleAdEventListener listener = (VungleAdEventListener) field.get(null);

		List<String> events = Game.gameEvents();
		int before = events.size();
		// An ad that ended completed and clicked gives three game events in the order closed,
		// completed, clicked, and the analytics close label carries both flags as true_true.
		listener.onAdEnd("DEFAULT-PLACEMENT", true, true);
		assertEquals(Arrays.asList("onVideoAdClosed", "onVideoCompleted", "onVideoAdClicked"),
				Game.gameEvents().subList(before, before + 3));
		assertLogged("MobclickAgent", "onEvent Vungle_VideoAd_onAdClosed true_true",
				"onEvent Vungle_VideoAd_onVideoCompleted", "onEvent Vungle_VideoAd_onVideoClicked");

		// With both flags false only the close event follows. A failed play and availability true
		// then add unable-to-play and received, in that order.
		listener.onAdEnd("DEFAULT-PLACEMENT", false, false);
		listener.onUnableToPlayAd("DEFAULT-PLACEMENT", "no fill");
		listener.onAdAvailabilityUpdate("DEFAULT-PLACEMENT", true);
		assertEquals(Arrays.asList("onVideoAdClosed", "onVideoUnableToPlayAd", "onVideoAdReceive"),
				Game.gameEvents().subList(before + 3, Game.gameEvents().size()));
		assertLogged("MobclickAgent", "onEvent Vungle_VideoAd_onAdClosed false_false",
				"onEvent Vungle_VideoAd_onAdLoaded");
	}

	@Test
	public void initResumeAndPauseReachEachAnalyticsService() throws Exception {
		Game game = Game.start();
		// Start already runs init and resume, so onResume is logged under both tags before the
		// controller's pause logs onPause.
		assertLogged("TCAgent", "init telvinor-wnjl-talkingdata 97wan", "onResume");
		assertLogged("Kochava", "configure kotelvinor-wnjl logLevel 3");
		assertLogged("MobclickAgent", "onResume");
		game.controller.pause();
		assertLogged("MobclickAgent", "onPause");
		assertLogged("TCAgent", "onPause");
	}

	@Test
	public void eventsWithAndWithoutLabelReachEachAnalyticsService() throws Exception {
		Game.start();
		// A null label sends the event without one: Kochava logs null and Firebase files the name
		// under eventId. With a label, Firebase uses label instead.
		UMMobclickController.event("level_up", null);
		assertLogged("MobclickAgent", "onEvent level_up");
		assertLogged("TCAgent", "onEvent level_up");
		assertLogged("Kochava", "sendEvent level_up null");
		assertLogged("FirebaseAnalytics", "logEvent level_up eventId=level_up");

		UMMobclickController.event("buy", "gem60");
		assertLogged("MobclickAgent", "onEvent buy gem60");
		assertLogged("TCAgent", "onEvent buy gem60");
		assertLogged("Kochava", "sendEvent buy gem60");
		assertLogged("FirebaseAnalytics", "logEvent buy label=gem60");
	}

	@Test
	public void pagesValuesTimedEventsAndOnlineConfigReachTheServices() throws Exception {
		Game.start();
		UMMobclickController.beginLogPageView("shop");
		UMMobclickController.endLogPageView("shop");
		assertLogged("MobclickAgent", "onPageStart shop", "onPageEnd shop");
		assertLogged("TCAgent", "onPageStart shop", "onPageEnd shop");
		assertLogged("FirebaseAnalytics", "logEvent pageName pageName=shop");

		// A value of 120 is logged as a one-entry map keyed by the event name, plus the number,
		// and Kochava receives it as the event value.
		UMMobclickController.onEventValue("gold", 120);
		assertLogged("MobclickAgent", "onEventValue gold {gold=120} 120");
		assertLogged("TCAgent", "onEvent gold duration:120 {gold=120}");
		assertLogged("Kochava", "sendEvent gold 120");

		UMMobclickController.beginEvent("battle");
		UMMobclickController.endEvent("battle");
		UMMobclickController.beginEventWithLabel("boss", "dragon");
		UMMobclickController.endEventWithLabel("boss", "dragon");
		assertLogged("MobclickAgent", "onEventBegin battle", "onEventEnd battle", "onEventBegin boss dragon",
				"onEventEnd boss dragon");
		// For TCAgent, only onEvent with the name, and with the label when given, is checked.
		assertLogged("TCAgent", "onEvent battle", "onEvent boss dragon");

		UMMobclickController.setDebugMode(true);
		assertLogged("MobclickAgent", "setDebugMode true");
		UMMobclickController.updateOnlineConfig();
		assertTrue(Game.gameEvents().contains("onUpdateOnlineConfig"));
		// Updating online config notifies the game. An unset parameter reads as empty, so
		// BaseProtocol.isOpen would use its string resource.
		assertEquals("", UMMobclickController.getConfigParams("Vungle_app_id"));
	}
}
