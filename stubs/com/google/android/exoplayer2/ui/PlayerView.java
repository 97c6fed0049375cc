// Stand-in for ExoPlayer 2.11 (not served here): the view that shows the player's video. A renderer is not rebuilt: its surface shows
// nothing, and no controller is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    /** ExoPlayer's PlayerControlView.VisibilityListener. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final SurfaceView surfaceView;
    private Player player;
    private VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    /**
     * Listener stored but never called; ExoPlayer calls it when controller visibility changes.
     */
    public void setControllerVisibilityListener(VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void hideController() {
    }
}
