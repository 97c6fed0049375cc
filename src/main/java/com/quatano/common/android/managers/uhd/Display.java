package com.quatano.common.android.managers.uhd;

/**
 * The display facts that the UHD check reads.
 */
public class Display {

    /**
     * A display mode's physical size in pixels.
     */
    public static class Mode {
        /**
         * These are physical pixels, e.g. 3840 by 2160 for a UHD mode, not density-scaled sizes.
         */
        private final int physicalWidth;
        private final int physicalHeight;

        /**
         * Any values are accepted as given, with no check on range or sign.
         */
        public Mode(int physicalWidth, int physicalHeight) {
            this.physicalWidth = physicalWidth;
            this.physicalHeight = physicalHeight;
        }

        public int getPhysicalWidth() {
            return physicalWidth;
        }

        public int getPhysicalHeight() {
            return physicalHeight;
        }
    }
}
