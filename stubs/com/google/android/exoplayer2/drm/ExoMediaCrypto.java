// Stand-in for ExoPlayer 2.11 (not served here): the crypto type that a DRM session manager serves.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
