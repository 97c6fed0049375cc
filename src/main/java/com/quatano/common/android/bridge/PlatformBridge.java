/*
 * Answers the page's questions about the device and app, and carries a few page commands to the
 * activity. Device facts come straight from ClientManager on the calling thread, while the launch
 * parameter is whatever setLaunchParameter stored last. Commands that touch views are posted to
 * the UI thread. sendMessageToApplicationManager runs the other way, pushing a message into the
 * page's ApplicationManager.onMessage. As a process-wide singleton, its activity and launch
 * parameter stay in place from one activity to the next until they are set again.
 */
package com.quatano.common.android.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.managers.UtilityManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PlatformBridge implements IBridge {

    private static final String TAG = PlatformBridge.class.getSimpleName();
    private static volatile PlatformBridge instance;

    /** Log lines go to the page's Log.write instead of logcat. */
    public static boolean onScreenLog;

    private MekBaseActivity activity;
    private List<String> actionNames;
    /**
     * Starts empty, so getLaunchParameter answers "" until setLaunchParameter is called.
     */
    private String launchParameter = "";

    private PlatformBridge() {
        actionNames = Arrays.asList(
                "getDeviceId",
                "getDeviceModel",
                "getDeviceLanguage",
                "getDeviceType",
                "getManufacturer",
                "getAdId",
                "getApplicationName",
                "getPackageName",
                "isUHDSupported",
                "getLaunchParameter",
                "hideLoadingImage",
                "setSurvey",
                "hasSurvey",
                "setOnScreenLog"
        );
    }

    public static PlatformBridge getInstance() {
        if (instance == null) {
            synchronized (PlatformBridge.class) {
                if (instance == null) {
                    instance = new PlatformBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public void setActivity(MekBaseActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public MekBaseActivity getActivity() {
        return activity;
    }

    @Override
    public List<String> getActionNames() {
        return actionNames;
    }

    public void setLaunchParameter(String jsData) {
        launchParameter = jsData;
    }

    public void sendMessageToApplicationManager(String message) {
        activity.writeLog(Log.DEBUG, TAG, String.format("Send message to application manager: %s", message));
        // JSONObject.quote wraps the message in double quotes and escapes quotes and control
        // characters. A message such as say "hi" followed by a newline therefore reaches onMessage
        // as one string argument instead of breaking the script. loadUrl is posted because a
        // WebView must be driven from the UI thread.
        activity.runOnUiThread(() -> activity.getWebView().loadUrl(
                String.format("javascript:ApplicationManager.onMessage(%s)", JSONObject.quote(message))));
    }

    @Override
    public String doAction(String actionName, String[] arguments) {
        activity.writeLog(Log.DEBUG, TAG, String.format("DoAction: Action name: %s", actionName));
        if (TextUtils.isEmpty(actionName)) {
            activity.writeLog(Log.WARN, TAG, "DoAction: Can't do action. Action name is empty.");
            return "";
        }

        // Getters return their value straight from the switch, while commands break out and reach
        // the empty answer at the end.
        switch (actionName) {
            case "getDeviceId":
                return ClientManager.getDeviceId();
            case "getDeviceModel":
                return ClientManager.getDeviceModel();
            case "getDeviceLanguage":
                return ClientManager.getDeviceLanguage();
            case "getDeviceType":
                return ClientManager.getType();
            case "getManufacturer":
                return ClientManager.getManufacter();
            case "getAdId":
                return ClientManager.getAdId();
            case "getApplicationName":
                return ClientManager.getApplicationName();
            case "getPackageName":
                return ClientManager.getPackageName();
            case "isUHDSupported":
                // Turned into the text "true" or "false", since every answer crosses to the page
                // as a string.
                return Boolean.toString(ClientManager.isUHDSupported());
            case "getLaunchParameter":
                return launchParameter;
            case "hideLoadingImage":
                // Posted to the UI thread, where views must be changed.
                activity.runOnUiThread(() -> activity.hideLoadingImage());
                break;
            case "setSurvey":
                // Only the first argument is read. Extra ones are ignored, and a missing one is
                // logged, not raised.
                if (arguments != null && arguments.length > 0) {
                    activity.setSurvey(UtilityManager.convertStringArgument(arguments[0]));
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set survey, arguments are not valid.");
                }
                break;
            case "hasSurvey":
                return Boolean.toString(activity.hasSurvey());
            case "setOnScreenLog":
                if (arguments != null && arguments.length > 0) {
                    activity.setOnScreenLog(UtilityManager.convertStringArgument(arguments[0]));
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't set on screen log, arguments are not valid.");
                }
                break;
            default:
                activity.writeLog(Log.WARN, TAG, String.format("DoAction: Action name %s is not implemented.", actionName));
                break;
        }

        return "";
    }

    @Override
    public String getBridgeName() {
        return "AndroidPlatform";
    }
}
