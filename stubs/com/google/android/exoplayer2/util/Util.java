// Stand-in for ExoPlayer 2.11 (not served here): the few helpers that the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return String.format("%s (Linux;Android %s)", applicationName, Build.VERSION.RELEASE);
    }

    /** The UUID of a DRM scheme by name, or null for a scheme it doesn't know. */
    public static UUID getDrmUuid(String drmScheme) {
        // Only widevine; ExoPlayer also maps playready, clearkey, UUID strings.
        return "widevine".equalsIgnoreCase(drmScheme) ? WIDEVINE_UUID : null;
    }
}
