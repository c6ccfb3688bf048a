/*
 * Sets up the Vungle video ad SDK and relays its ad events to analytics and to the Cocos2d-x C++
 * layer. onCreate reads the app ID from remote config, or from a string resource if that is empty.
 * It initializes the SDK only when an ID is found and Protocol.isOpen enables it. Afterwards one
 * shared static listener turns each ad lifecycle callback into an analytics event plus a named
 * custom event for C++. All state is static, and the listener only gets events once onCreate has
 * registered it.
 */
package com.seltenix.advertisement;

import android.app.Activity;
import android.text.TextUtils;

import com.seltenix.frame.utils.Log;
import com.seltenix.onlinegeneral.Protocol;
import com.umeng.analytics.UMMobclickController;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.lib.ApplicationInfo;
import org.cocos2dx.lib.Cocos2dxHelper;

public class VungleAd {

    /**
     * Fetched when the class loads, so onCreate and the listener share one SDK handle.
     */
    private static VunglePub vunglePub = VunglePub.getInstance();
    /**
     * getIdentifier returns 0 when no such resource exists, so only a positive value is used to
     * read the string.
     */
    private static int resId=0;
    public static String sVungleId="";
    static public void onCreate(Activity sActivity){
        // The remote config value takes priority; the resource lookup below runs only when it is
        // empty or null.
        sVungleId=UMMobclickController.getConfigParams("Vungle_app_id");
        if (TextUtils.isEmpty(sVungleId)) {
            resId= Protocol.resources.getIdentifier("Vungle_app_id", "string", Protocol.packagename);
            if(resId>0) {
                sVungleId= Protocol.resources.getString(resId);
            }
        }
        if(!TextUtils.isEmpty(sVungleId)){
            Log.e("com.seltenix.advertisement.VideoAd","初始化++"+sActivity+"++sVungleId:"+sVungleId);
            // Both arguments are the same key; if this returns false, neither init nor listener
            // registration happens.
            boolean enableVungle = Protocol.isOpen("Vungle_app_id", "Vungle_app_id");
            Log.i("WBAgent", "enableVungle : " + enableVungle);
            if (enableVungle) {
                // Exactly one placement is requested, wrapped in a one-element array.
                String placementID = ApplicationInfo.getInfoByKey("Vungle_placementID_id");
                vunglePub.init(sActivity, sVungleId, new String[]{placementID}, new VungleInitListener() {
                    @Override
                    public void onSuccess() {
                        // Sound is turned on only after init succeeds; on failure the error is
                        // just logged.
                        vunglePub.getGlobalAdConfig().setSoundEnabled(true);
                        Log.e("WBAgent", "vunglePub init success");
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e("WBAgent", "vunglePub init fail ." + throwable.getLocalizedMessage());
                    }
                });
                // Static fields are initialized in textual order when the class loads, so
                // vungleListener already exists here even though it is declared below. Any
                // previously set listeners are replaced rather than added to.
                vunglePub.clearAndSetEventListeners(vungleListener);
            }
        }
    }
    /**
     * One final instance for the whole app, so repeated onCreate calls register the same object.
     */
    final static private VungleAdEventListener vungleListener = new VungleAdEventListener() {

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Log.e("com.seltenix.advertisement.Video", "onAdEnd++wasSuccessfulView :"+wasSuccessfulView+"++placementReferenceId" + placementReferenceId+"++wasCallToActionClicked :"+wasCallToActionClicked);
            // The label joins both flags, e.g. a full view without a click is recorded as
            // "true_false".
            UMMobclickController.event("Vungle_VideoAd_onAdClosed",wasSuccessfulView+"_"+wasCallToActionClicked);
            // The closed event always goes out first. The completed and clicked events follow
            // independently, so one ad end can send up to three events.
            Cocos2dxHelper.sendCustomEventToCpp("onVideoAdClosed");
            if (wasSuccessfulView){
                Log.e("com.seltenix.advertisement.Video", "wasSuccessfulView");
                UMMobclickController.event("Vungle_VideoAd_onVideoCompleted",null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoCompleted");
            }
            if (wasCallToActionClicked){
                Log.e("com.seltenix.advertisement.Video", "wasCallToActionClicked");
                UMMobclickController.event("Vungle_VideoAd_onVideoClicked",null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdClicked");
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {

            Log.e("com.seltenix.advertisement.Video", "onAdStart");
            UMMobclickController.event("Vungle_VideoAd_onAdOpened",null);
            Cocos2dxHelper.sendCustomEventToCpp("onVideoAdStart");
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {
            // The reason string is not forwarded; C++ only learns that playback failed.
            Log.e("placementReferenceId",placementReferenceId);

            Log.e("com.seltenix.advertisement.Video", "onVideoUnableToPlayAd");
            UMMobclickController.event("Vungle_VideoAd_onUnableToPlayAd(",null);
            Cocos2dxHelper.sendCustomEventToCpp("onVideoUnableToPlayAd");
        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
            Log.e("placementReferenceId",placementReferenceId);

            Log.e("com.seltenix.advertisement.Video", "onAdPlayableChanged "+isAdAvailable);
            // Each availability change maps to one pair of events: receive when an ad can play,
            // unreceive otherwise.
            if (isAdAvailable){
                UMMobclickController.event("Vungle_VideoAd_onAdLoaded",null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdReceive");
            }else {
                UMMobclickController.event("Vungle_VideoAd_onAdPlayableChanged",null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdUnReceive");
            }
        }
    };
}
