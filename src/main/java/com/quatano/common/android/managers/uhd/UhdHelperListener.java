package com.quatano.common.android.managers.uhd;

/**
 * Callback interface to notify the client of the change of the UHD mode.
 */
public interface UhdHelperListener {
  /**
   * Called when the new mode has changed the high frame rate and/or resolution.
   *
   * @param newMode new mode having the high frame rate and/or resolution.
   */
  void onModeChanged(Display.Mode newMode);
}
