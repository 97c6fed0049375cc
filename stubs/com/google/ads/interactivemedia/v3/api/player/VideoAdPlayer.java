// Stand-in for the IMA SDK's VideoAdPlayer (the version whose callbacks take no arguments; not
// served here). An ad service is not rebuilt: only the callback that the app implements.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onLoaded();

        void onResume();

        void onEnded();

        void onError();

        void onBuffering();

        void onVolumeChanged(int percentage);
    }
}
