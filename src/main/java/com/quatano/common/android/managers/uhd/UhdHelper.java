/*
 * Reads the physical pixel size of the current mode of the activity's default display, for the UHD
 * check.
 */
package com.quatano.common.android.managers.uhd;

import android.app.Activity;

/**
 * Reads the current mode of the activity's default display.
 */
public class UhdHelper {

    private final Activity activity;

    public UhdHelper(Activity activity) {
        this.activity = activity;
    }

    public Display.Mode getMode() {
        android.view.Display.Mode mode = activity.getWindowManager().getDefaultDisplay().getMode();
        // Copies the two sizes into the app's own Mode.
        return new Display.Mode(mode.getPhysicalWidth(), mode.getPhysicalHeight());
    }
}
