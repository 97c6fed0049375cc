package com.quatano.Audi;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Gives the host the device's getIdentifier: Android skips a leading '@' in a resource name
 * ("@layout/activity_main"), Robolectric's lookup does not.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class AtPrefixAssetManagerShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        // Only one leading '@' is removed, e.g. "@layout/activity_main" becomes
        // "layout/activity_main". A null name is passed on as it is.
        String plainName = name != null && name.startsWith("@") ? name.substring(1) : name;
        return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr, plainName, defType, defPackage);
    }
}
