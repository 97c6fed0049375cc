/*
 * Ties a Fire TV activity's lifecycle to the shared video player and the web page. onPause pauses
 * a playing video, saves its position and tells the page it is hidden. onResume tells the page it
 * is visible and, only when a position was saved, restarts a livestream from "0" or resumes other
 * content in place. onStop only sets the stopped flag, and each resume reads the advertising id
 * from the system settings and passes it to ClientManager.
 */
package com.quatano.common.android.platform;

import android.content.ContentResolver;
import android.media.session.MediaSession;
import android.provider.Settings;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;

public class PlatformFireTV extends PlatformBase  implements IPlatform {

    private static final String TAG = PlatformFireTV.class.getSimpleName();

    private MekBaseActivity activity;

    public PlatformFireTV(final MekBaseActivity activity, MediaSession mediaSession) {
        super(mediaSession);
        this.activity = activity;
    }

    @Override
    public void onPause() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onPause");

        // The validity check comes first, so isPlaying is only asked of an existing player;
        // otherwise the position is cleared.
        if(VideoBridge.getInstance().isPlayerValid() && VideoBridge.getInstance().isPlaying()) {
            VideoBridge.getInstance().videoPause();
            setVideoPosition(Integer.parseInt(VideoBridge.getInstance().getVideoPosition()));
        }
        else{
            setVideoPosition(null);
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

        readAdvertisementId();

        if(isApplicationPaused()) {
            activity.getWebView().loadUrl("javascript:Platform.onVisibilityChange('visible')");
            setApplicationPaused(false);
        }

        if(VideoBridge.getInstance().isPlayerValid()
                && getVideoPosition() != null)
        {
            // A null content item falls through to videoResume.
            if (VideoBridge.getInstance().getVideoContentItem() != null
                    && VideoBridge.getInstance().getVideoContentItem().isLivestream()) {
                VideoBridge.getInstance().videoPlay("0");
            }
            else
                VideoBridge.getInstance().videoResume();
        }
    }

    @Override
    public void onStop() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onStop");
        // The player is neither stopped nor its position re-read here, so onResume needs no replay
        // path.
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
        // Runs on the calling thread and reads secure settings directly; the id stays empty when
        // tracking is limited or a setting is missing.
        String advertisingId = "";
        try {
            ContentResolver resolver = activity.getContentResolver();
            // Any non-zero value counts as limited, e.g. 1 gives limitAdTracking true and so no
            // id.
            boolean limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
            Log.i(TAG, String.format("Advertisement can be used: %s", !limitAdTracking));

            if (!limitAdTracking) {
                advertisingId = Settings.Secure.getString(resolver, "advertising_id");
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, String.format("Error by reading advertisement settings. %s", Log.getStackTraceString(e)));
        }

        Log.i(TAG, String.format("Advertisement Id is: %s", advertisingId));
        ClientManager.setAdId(advertisingId);
    }
}
