/*
 * Launches the game and follows the loading screen, XqSDKLoadIng, from start to finish. It checks
 * that the game activity and the loading screen are both locked to sensor landscape. The four dots
 * light one at a time and move on every 100 ms, wrapping after the fourth. The screen finishes
 * between 1.4 s and 1.7 s, logs its callback under the tag 测试 and starts AppActivity again.
 */
package com.telvinor.wnjl;

import static com.telvinor.wnjl.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.seltenix.template.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameStartsAndTheLoadingScreenRunsItsDotsThenReturnsToTheGame() throws Exception {
		Game game = Game.launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.activity.getRequestedOrientation());

		XqSDKLoadIng loading = Game.open(XqSDKLoadIng.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, loading.getRequestedOrientation());
		assertEquals(1, highlightedDot(loading));
		idle(100);
		assertEquals(2, highlightedDot(loading));
		idle(200);
		// Three more steps from index 2 give 2+3=5, which wraps to 0 over four dots.
		assertEquals(0, highlightedDot(loading));

		idle(1100); // 1.4 s in: still loading
		assertFalse(loading.isFinishing());
		assertFalse(Game.logs("测试").contains("loading完回调"));
		// 1.7 s in: the loading screen has finished by now.
		idle(300);
		assertTrue(loading.isFinishing());
		assertTrue(Game.logs("测试").contains("loading完回调"));
		// The intent started by the loading screen when it finished.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), back.getComponent().getClassName());
	}

	/**
	 * Returns the 0-based index of the orange dot, or -1 if none is lit, and asserts that no more
	 * than one is lit and that every other dot is gray.
	 */
	private static int highlightedDot(XqSDKLoadIng loading) {
		int highlighted = -1;
		for (int i = 0; i < 4; i++) {
			ImageView dot = (ImageView) Game.view(loading, "loading_point" + (i + 1));
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.xq_point_orange) {
				assertEquals("one dot at a time", -1, highlighted);
				highlighted = i;
			} else {
				assertEquals(R.drawable.xq_point_gray, shadowOf(dot.getDrawable()).getCreatedFromResId());
			}
		}
		return highlighted;
	}
}
