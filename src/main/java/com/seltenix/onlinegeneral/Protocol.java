/*
 * Protocol gets the single Platform bound to the activity, registers it with the base protocol,
 * then starts the SDK through Platform.onCreate.
 */
package com.seltenix.onlinegeneral;

import com.seltenix.wan.Platform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Protocol extends BaseProtocol {
	public static boolean isUseExit=false;
	public Protocol(Cocos2dxActivity appActivity)
    {
         super(appActivity);
    }
	private static Platform sPlatform=null;
	public void onCreate(){
		sPlatform = Platform.getInstance(appActivity);
		setsPlatform(sPlatform);
		sPlatform.onCreate();
	}
}
