/*
 * Holds process-wide client settings in static fields and answers questions about the device:
 * whether Amazon made it, a stable device id, its model and language, and whether its screen can
 * show UHD. The application name, package name and start bitrate stay null or zero until their
 * setters run. On Amazon devices the device id comes from Build.SERIAL; on other devices it is a
 * random UUID kept in Storage. The UHD check asks UhdHelper for the current mode on Amazon
 * devices. On other devices it reads the default display's size through a helper chosen by SDK
 * level.
 */
package com.quatano.common.android.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.util.Util;
import com.quatano.common.android.Storage;
import com.quatano.common.android.bridge.PlatformBridge;
import com.quatano.common.android.managers.uhd.Display;
import com.quatano.common.android.managers.uhd.UhdHelper;

import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("ALL")
public final class ClientManager {
    private static String applicationName;
    private static String adId;
    private static String packageName;
    private static int startBitrate;
    private static UhdHelper uhdHelper;

    public static String getApplicationName() {
        return applicationName;
    }

    public static void setApplicationName(String applicationName) {
        ClientManager.applicationName = applicationName;
    }

    private ClientManager() {
    }

    public static String getAdId() {
        // A null or empty id is replaced by an empty string and kept, so callers never receive
        // null.
        if (TextUtils.isEmpty(adId))
            adId = "";
        return adId;
    }

    public static void setAdId(String adId) {
        ClientManager.adId = adId;
    }

    public static boolean isAmazonDevice() {
        // The comparison is exact and case-sensitive, so a manufacturer reported as "amazon"
        // counts as Android.
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static boolean isAndroidDevice() {
        return !isAmazonDevice();
    }

    /**
     * Get the unique device id
     *
     * @return the device id
     */
    public static String getDeviceId() {
        if (isAmazonDevice())
            return Build.SERIAL;
        // Other devices use a random id that is kept in storage
        String deviceId = Storage.getInstance().getStringItem("DeviceId");
        // On the first call, or if storage has lost the value, a new UUID is made and saved, so
        // later calls return the same id.
        if (UtilityManager.isNullOrEmptyString(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            Storage.getInstance().setItem("DeviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * Get the specific device model
     *
     * @return a string describing the device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get the language currently used by the device
     *
     * @return a string containing the current language
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setPackageName(String packageName) {
        ClientManager.packageName = packageName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setStartBitrate(int startBitrate) {
        ClientManager.startBitrate = startBitrate;
    }

    public static int getStartBitrate() {
        return startBitrate;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getType() {
        return isAmazonDevice() ? "FireTV" : "Android";
    }


    public static String getManufacter() {
        return Build.MANUFACTURER;
    }

    public static boolean isUHDSupported() {
        // Each call builds a new UhdHelper from the bridge's activity and overwrites the static
        // field. Both branches need at least 3840 by 2160; for example, 3840x2160 passes and
        // 1920x1080 fails.
        if (ClientManager.isAmazonDevice()) {
            Log.i("ClientManager", "isUHDSupported");
            uhdHelper = new UhdHelper(PlatformBridge.getInstance().getActivity());
            Display.Mode mode = uhdHelper.getMode();
            return (mode.getPhysicalWidth() >= 3840 && mode.getPhysicalHeight() >= 2160);
        } else {
            Point point = getDisplaySize(PlatformBridge.getInstance().getActivity().getWindowManager().getDefaultDisplay());
            // This is the same as requiring width >= 3840 and height >= 2160, the test the Amazon
            // branch uses.
            return !(point.x < 3840 || point.y < 2160);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(android.view.Display display) {
        Point point = new Point();
        // Uses the newest API the SDK level allows. Level 17 and up give the full display size,
        // while levels 16 and below use calls that can report a smaller, app-usable area, so a UHD
        // panel may fail the check there.
        if (Util.SDK_INT >= 23) {
            getDisplaySizeV23(display, point);
        } else if (Util.SDK_INT >= 17) {
            getDisplaySizeV17(display, point);
        } else if (Util.SDK_INT >= 16) {
            getDisplaySizeV16(display, point);
        } else {
            getDisplaySizeV9(display, point);
        }
        return point;
    }

    @TargetApi(23)
    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV23(android.view.Display display, Point outSize) {
        // The current mode is read, as UhdHelper does on Amazon devices.
        android.view.Display.Mode mode = display.getMode();
        // The physical mode gives the panel's resolution rather than the possibly scaled size the
        // app window reports.
        outSize.x = mode.getPhysicalWidth();
        outSize.y = mode.getPhysicalHeight();
    }

    @TargetApi(17)
    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV17(android.view.Display display, Point outSize) {
        display.getRealSize(outSize);
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV16(android.view.Display display, Point outSize) {
        display.getSize(outSize);
    }

    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV9(android.view.Display display, Point outSize) {
        outSize.x = display.getWidth();
        outSize.y = display.getHeight();
    }
}
