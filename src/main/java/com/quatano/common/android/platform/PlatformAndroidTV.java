/*
 * Ties an Android TV activity's lifecycle to the shared video player and to the web page, keeping
 * the resume position and the paused and stopped flags in PlatformBase. onPause pauses playback,
 * saves the position and tells the page it is hidden. onStop records the position again and stops
 * the player. onResume tells the page it is visible, then restarts a livestream from "0", replays
 * from the saved position after a stop, or otherwise resumes. Each resume also starts a background
 * lookup of the advertising id, which is handed to ClientManager.
 */
package com.quatano.common.android.platform;

import android.media.session.MediaSession;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;

import java.io.IOException;

public class PlatformAndroidTV extends PlatformBase implements IPlatform {

    private static final String TAG = PlatformAndroidTV.class.getSimpleName();

    private MekBaseActivity activity;
    /**
     * Set when playback was paused on leaving the foreground; onStop then runs onDestroy, and
     * onResume clears it.
     */
    private boolean inBackground;

    public PlatformAndroidTV(final MekBaseActivity activity, MediaSession mediaSession) {
        super(mediaSession);

        this.activity = activity;
        Log.e(TAG, String.format("%s", Build.VERSION.SDK_INT));
    }

    @Override
    public void onPause() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onPause");
        // Cleared on each pause, so a resume without a stop in between resumes in place instead of
        // replaying.
        setApplicationStopped(false);

        if(VideoBridge.getInstance().isPlaying()) {
            VideoBridge.getInstance().videoPause();
            // The bridge reports the position as a string; parseInt turns "42" into 42, which is
            // stored for onResume and onStop.
            setVideoPosition(Integer.parseInt(VideoBridge.getInstance().getVideoPosition()));
            inBackground = true;
        }
        else{
            // A null position means nothing was playing, so a resume will not restart playback.
            setVideoPosition(null);
        }

        // Asks to keep playing behind a translucent activity; a false answer means the player must
        // be paused here too.
        if(!activity.requestVisibleBehind(true)){
            // Playing behind other activities is not granted, so pause the player.

            if(VideoBridge.getInstance().isPlayerValid()){
                VideoBridge.getInstance().videoPause();
            }

            inBackground = true;
        }

        activity.getWebView().loadUrl("javascript:Platform.onVisibilityChange('hidden')");
        setApplicationPaused(true);
    }

    @Override
    public void onVisibleBehindCanceled() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onVisibleBehindCanceled");


    }

    @Override
    public void onResume() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onResume");
        inBackground = false;

        readAdvertisementId();

        // The visible event is sent only if a matching hidden event went out in onPause.
        if(isApplicationPaused()) {
            activity.getWebView().loadUrl("javascript:Platform.onVisibilityChange('visible')");
            setApplicationPaused(false);
        }

        if(VideoBridge.getInstance().isPlayerValid())
        {
            // A livestream restarts with videoPlay("0") rather than from a saved position.
            if (VideoBridge.getInstance().getVideoContentItem().isLivestream()) {
                VideoBridge.getInstance().videoPlay("0");
            } else if (getVideoPosition() != null) {
                if (hasApplicationStopped()) {
                    // After onStop the player was stopped, so play restarts from the saved
                    // position scaled by 1000: a position of 42 becomes "42000".
                    final String videoPosition = Integer.toString(getVideoPosition() * 1000);
                    VideoBridge.getInstance().videoPlay(videoPosition);
                } else {
                    VideoBridge.getInstance().videoResume();
                }
            }
        }
    }

    @Override
    public void onStop() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onStop");

        // Leaving the screen after a background pause deactivates the media session through
        // onDestroy.
        if(inBackground)
        {
            onDestroy();
        }

        if(VideoBridge.getInstance().isPlayerValid()) {
            // The position is captured before videoStop, so onResume can restart from it. It stays
            // null when nothing was playing on pause.
            if (getVideoPosition() != null) {
                setVideoPosition(Integer.parseInt(VideoBridge.getInstance().getVideoPosition()));
            }
            VideoBridge.getInstance().videoStop();
        }

        // Tells the next onResume to replay from the saved position instead of calling
        // videoResume.
        setApplicationStopped(true);
    }

    @Override
    public void onStart() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onRestart");
        super.onRestart();
    }

    @Override
    public void setMediaSession(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    @Override
    public void updateMediaMetadata() {
        activity.writeLog(Log.DEBUG, TAG, "Update MediaMetadata");
        super.updateMediaMetadata();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        activity.writeLog(Log.DEBUG, TAG, "On Window focus changed");
        super.onWindowFocusChanged(hasFocus);
    }

    private void readAdvertisementId() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so a new thread is
        // started on every resume.
        new Thread(){
            @Override
            public void run() {
                String advertisingId = "";
                try {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());

                    if (adInfo != null) {
                        Log.i(TAG, String.format("Advertisement can be used: %s", !adInfo.isLimitAdTrackingEnabled()));
                        // With ad tracking limited the id stays empty; a failure caught below also
                        // leaves it empty before it is stored.
                        if (!adInfo.isLimitAdTrackingEnabled()) {
                            advertisingId = adInfo.getId();
                        }
                    } else {
                        Log.i(TAG, "Can't read AdvertisingClientId");
                    }
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Log.e(TAG, String.format("Error by reading advertisement settings. %s", Log.getStackTraceString(e)));
                }

                Log.i(TAG, String.format("Advertisement Id is: %s", advertisingId));
                ClientManager.setAdId(advertisingId);
            }
        }.start();
    }
}
