// Stand-in for the Brightcove Player SDK's BrightcoveMediaController: the play controls of a video
// view. The stand-in draws no controls.
package com.brightcove.player.mediacontroller;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {

    private final BaseVideoView videoView;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this.videoView = videoView;
    }
}
