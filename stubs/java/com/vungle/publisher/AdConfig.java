// Stand-in for the Vungle SDK's ad settings: there is no player here, so the sound switch is only logged.
package com.vungle.publisher;

import android.util.Log;

public class AdConfig {

	public void setSoundEnabled(boolean soundEnabled) {
		Log.i("VunglePub", "setSoundEnabled " + soundEnabled);
	}
}
