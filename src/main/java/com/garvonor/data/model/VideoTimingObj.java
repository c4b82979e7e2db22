package com.garvonor.data.model;

/**
 * Timing of one video view for analytics: the video's length, how long its pre-roll took to load
 * and to play, whether the pre-roll showed or was cut off, and how long the user watched. All
 * times are in seconds.
 */
public class VideoTimingObj {

    private long videoDuration;
    private long prerollLoadingSeconds;
    private long prerollDurationSeconds;
    private boolean prerollShown;
    private boolean prerollTerminated;
    private long videoTimeConsumed;

    public VideoTimingObj(long videoDuration, long prerollLoadingSeconds, long prerollDurationSeconds,
                          boolean prerollShown, boolean prerollTerminated, long videoTimeConsumed) {
        this.videoDuration = videoDuration;
        this.prerollLoadingSeconds = prerollLoadingSeconds;
        this.prerollDurationSeconds = prerollDurationSeconds;
        this.prerollShown = prerollShown;
        this.prerollTerminated = prerollTerminated;
        this.videoTimeConsumed = videoTimeConsumed;
    }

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
