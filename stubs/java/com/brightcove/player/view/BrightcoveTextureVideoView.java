// Stand-in for the Brightcove Player SDK's BrightcoveTextureVideoView, the player's video view drawn on a TextureView in the SDK: a BaseVideoView stand-in that plays
// nothing and reports its events.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveTextureVideoView extends BaseVideoView {

    public BrightcoveTextureVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightcoveTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
