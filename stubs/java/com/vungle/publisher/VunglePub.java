// Stand-in for the Vungle publisher SDK (an ad network, not rebuilt here): init always succeeds, and
// as no ad can be fetched, every placement is reported to the event listeners as having no ad.
// Calls are logged under the tag "VunglePub".
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class VunglePub {
	private static final String TAG = "VunglePub";
	private static final VunglePub instance = new VunglePub();
	private final AdConfig globalAdConfig = new AdConfig();
	private String[] placementIds = new String[0];

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
		Log.i(TAG, "init " + appId + " " + Arrays.toString(placementIds));
		this.placementIds = placementIds;
		// Called before init returns, while Vungle reports init back asynchronously.
		listener.onSuccess();
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
		for (String placementId : placementIds) {
			for (VungleAdEventListener listener : eventListeners) {
				listener.onAdAvailabilityUpdate(placementId, false);
			}
		}
	}
}
