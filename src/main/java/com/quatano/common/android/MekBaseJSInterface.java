/*
 * Forms the page-facing bridge registered on the web view. The constructor points the platform,
 * video, audio and storage bridge singletons at the given activity, so each new instance retargets
 * all four. doAction is the only method page script can call. It hands the action to the first
 * bridge whose action names contain it, checked in that order, and returns that bridge's result; a
 * null, empty or unknown action returns an empty string.
 */
package com.quatano.common.android;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quatano.common.android.bridge.AudioBridge;
import com.quatano.common.android.bridge.PlatformBridge;
import com.quatano.common.android.bridge.StorageBridge;
import com.quatano.common.android.bridge.VideoBridge;

public class MekBaseJSInterface {

	public MekBaseJSInterface(MekBaseActivity starterMekActivity) {
		VideoBridge.getInstance().setActivity(starterMekActivity);
		PlatformBridge.getInstance().setActivity(starterMekActivity);
		AudioBridge.getInstance().setActivity(starterMekActivity);
		StorageBridge.getInstance().setActivity(starterMekActivity);
	}

	/**
	 * Not annotated, so only Java code can call this and sendMessageToApplicationManager; both
	 * forward to PlatformBridge.
	 */
	public void setLaunchParameter(String jsData) {
		PlatformBridge.getInstance().setLaunchParameter(jsData);
	}

	public void sendMessageToApplicationManager(String message) {
		PlatformBridge.getInstance().sendMessageToApplicationManager(message);
	}

	@JavascriptInterface
	public String doAction(String action, String[] parameter) {
		Log.v("doAction", action);
		String result = "";
		if (!TextUtils.isEmpty(action)) {
			if (PlatformBridge.getInstance().getActionNames().contains(action)) {
				result = PlatformBridge.getInstance().doAction(action, parameter);
			} else if (VideoBridge.getInstance().getActionNames().contains(action)) {
				result = VideoBridge.getInstance().doAction(action, parameter);
			} else if (AudioBridge.getInstance().getActionNames().contains(action)) {
				result = AudioBridge.getInstance().doAction(action, parameter);
			} else if (StorageBridge.getInstance().getActionNames().contains(action)) {
				result = StorageBridge.getInstance().doAction(action, parameter);
			}
		}
		return result;
	}
}
