package com.garvonor.data.model;

/**
 * The timings of one video view for its analytics event: the video's length, the pre-roll's
 * loading time and length, whether it was shown or cut short, and how much of the video was
 * watched (seconds).
 */
public class VideoTimingObj {

    private long videoDuration;
    private long prerollLoadingSeconds;
    private long prerollDurationSeconds;
    private boolean prerollShown;
    private boolean prerollTerminated;
    private long videoTimeConsumed;

    public long getVideoDuration() {
        return videoDuration;
    }

    public long getPrerollLoadingSeconds() {
        return prerollLoadingSeconds;
    }

    public long getPrerollDurationSeconds() {
        return prerollDurationSeconds;
    }

    public String wasPrerollShownString() {
        return String.valueOf(prerollShown);
    }

    public String wasPrerollTerminatedString() {
        return String.valueOf(prerollTerminated);
    }

    public long getVideoTimeConsumed() {
        return videoTimeConsumed;
    }
}
