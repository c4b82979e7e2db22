// Stand-in for the Brightcove Player SDK's BrightcoveVideoView, the player's video view (a SurfaceView one in the SDK): a BaseVideoView stand-in that plays
// nothing and reports its events.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveVideoView extends BaseVideoView {

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
