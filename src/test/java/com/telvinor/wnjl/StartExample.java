package com.telvinor.wnjl;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start example, not one of the tests: starts the SDK server stand-in, launches the game's
 * AppActivity, lets the loading screen run and prints what it showed and what reached the game.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Game game = Game.launch();
		System.out.println("game activity: " + game.activity.getClass().getName() + ", orientation "
				+ game.activity.getRequestedOrientation());
		XqSDKLoadIng loading = Game.open(XqSDKLoadIng.class);
		// Each pass idles 100 ms, so tick * 100 is the time passed; StartTest has the screen close
		// after 1.4 s and by 1.7 s.
		for (int tick = 0; !loading.isFinishing(); tick++) {
			StringBuilder dots = new StringBuilder();
			for (int i = 1; i <= 4; i++) {
				ImageView dot = (ImageView) Game.view(loading, "loading_point" + i);
				// The lit dot is the one drawn from xq_point_orange.
				boolean lit = Shadows.shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.xq_point_orange;
				dots.append(lit ? '●' : '○');
			}
			System.out.println("loading screen at " + tick * 100 + " ms: " + dots);
			Game.idle(100);
		}
		System.out.println("loading over: " + Game.logs("测试"));
		System.out.println("reached the game: " + Game.gameEvents());
	}
}
