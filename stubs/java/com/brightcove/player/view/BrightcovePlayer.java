// Stand-in for the Brightcove Player SDK's BrightcovePlayer: an activity that hosts a video view,
// which the subclass assigns to brightcoveVideoView. Leaving the screen pauses the play, and
// closing it stops it.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {

    protected BaseVideoView brightcoveVideoView;

    @Override
    protected void onPause() {
        super.onPause();
        if (brightcoveVideoView != null) {
            brightcoveVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (brightcoveVideoView != null) {
            brightcoveVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
