/*
 * Keeps one Brightcove view's playback in step with the caller: the player starts only when play
 * is requested, the source is set, no ad slot is pending and the observer is not released, and
 * playIfReady re-checks these whenever one changes. Every player listener goes through on(), so
 * unregister can remove them all. The event handlers also record wall-clock timestamps, which
 * timing() turns into whole-second analytics figures.
 */
package com.garvonor.data.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.util.FeedSource;
import com.garvonor.app.video.BaseVideoPlugin;
import com.garvonor.data.ImaAdsPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drives one video on a Brightcove view: sets its source (the player looks the video up by its
 * id), waits for the pre-roll slot when ads are on, plays when asked or on autoplay, keeps the
 * controllers, play icon and progress bar in step with the player's events, and times the view
 * for the close analytics.
 */
public class VideoViewObserver {

    public interface ViewObserverListener {
        void onErrorLoading(VideoObservableItem item);

        void toggleFullScreenMode(boolean fullScreen);
    }

    private final VideoData videoData;
    private final BaseVideoView videoView;
    private final ProgressBar progressBar;
    private final ViewObserverListener listener;
    private final EventEmitter emitter;
    /** Listener token to event type, for unregister. */
    private final Map<Integer, String> registered = new LinkedHashMap<Integer, String>();
    /**
     * Set from autoPlay and by startVideo, cleared by pauseVideo; it only permits playback, and
     * playIfReady decides when to start.
     */
    private boolean playRequested;
    private boolean sourceSet;
    /**
     * True from setShouldShowAds with ads on until adCompleted or didFailToPlayAd; while it is
     * true, content never starts.
     */
    private boolean waitingForPreroll;
    private boolean adPlaying;
    private boolean released;
    private boolean fullScreen;
    /**
     * Last integer playhead from a progress event, in milliseconds; it stays 0 until the first one
     * arrives.
     */
    private int playheadPosition;
    private EventListener startListener;
    private LinearLayout controllers;
    private ImageView playLargeIcon;

    /**
     * Wall-clock milliseconds; zero means the event has not happened, which timing() relies on
     * when it clamps negative spans.
     */
    private long sourceSetAt;
    private long prerollStartedAt;
    private long prerollEndedAt;
    private boolean prerollShown;
    private boolean prerollTerminated;
    /**
     * Non-zero only while a play stretch is being timed; stopClock adds the stretch to
     * timeConsumed and resets it.
     */
    private long playStartedAt;
    private long timeConsumed;

    public VideoViewObserver(VideoData videoData, BaseVideoView videoView, ProgressBar progressBar, boolean autoPlay,
                             ViewObserverListener listener) {
        this.videoData = videoData;
        this.videoView = videoView;
        this.progressBar = progressBar;
        this.playRequested = autoPlay;
        this.listener = listener;
        this.emitter = videoView.getEventEmitter();
        on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                sourceSet = true;
                sourceSetAt = System.currentTimeMillis();
                playIfReady();
            }
        });
        on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                playStartedAt = System.currentTimeMillis();
                onStartedPlaying(event, View.VISIBLE);
            }
        });
        on("progress", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Values that are not Integer are ignored, so the previous playhead is kept.
                Object position = event.properties.get("playheadPosition");
                if (position instanceof Integer) {
                    playheadPosition = (Integer) position;
                }
            }
        });
        // Shared by pause, stop and completion: each one closes the current timed stretch and
        // brings back the large play icon.
        EventListener stopped = new EventListener() {
            @Override
            public void processEvent(Event event) {
                stopClock();
                setVisibility(playLargeIcon, View.VISIBLE);
                setVisibility(controllers, View.GONE);
            }
        };
        on("didPause", stopped);
        on("didStop", stopped);
        on("completed", stopped);
    }

    private void on(String type, EventListener eventListener) {
        // The emitter's token is kept with its type because off needs both to remove the listener.
        registered.put(emitter.on(type, eventListener), type);
    }

    private static void setVisibility(View view, int visibility) {
        // controllers and playLargeIcon stay null until setVideoControllers, so every visibility
        // change tolerates null.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Content passes VISIBLE and an ad passes GONE, so the controllers show only for the video
     * itself; the start listener hears both.
     */
    private void onStartedPlaying(Event event, int controllersVisibility) {
        dissapearProgressBar();
        setVisibility(playLargeIcon, View.GONE);
        setVisibility(controllers, controllersVisibility);
        if (startListener != null) {
            startListener.processEvent(event);
        }
    }

    private void playIfReady() {
        // Called whenever one of these four conditions may have turned true; if didSetSource
        // arrives while a slot is pending, the start waits until the slot's end clears
        // waitingForPreroll.
        if (playRequested && sourceSet && !waitingForPreroll && !released) {
            videoView.start();
        }
    }

    /** The full-screen button toggles full screen; the large play icon plays. */
    public void setVideoControllers(LinearLayout controllers, ImageView fullScreenButton, ImageView playLargeIcon) {
        this.controllers = controllers;
        this.playLargeIcon = playLargeIcon;
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen = !fullScreen;
                listener.toggleFullScreenMode(fullScreen);
            }
        });
        playLargeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
    }

    /** With ads, the IMA plugin asks for the video's ads when its source is set; the content waits for the slot. */
    public void setShouldShowAds(boolean showAds, ViewGroup adFrame, BaseVideoPlugin.AdPosition... adPositions) {
        if (!showAds) {
            return;
        }
        // Set before the plugin is wired, so content is held even if the source was already set;
        // only adCompleted or didFailToPlayAd releases it.
        waitingForPreroll = true;
        new ImaAdsPlugin().setupPlayer(videoView, videoData.getVideoArticleUrl(), adFrame, adPositions);
        on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                adPlaying = true;
                prerollShown = true;
                prerollStartedAt = System.currentTimeMillis();
                onStartedPlaying(event, View.GONE);
            }
        });
        // A completed slot and a failed slot are treated alike: both end the ad, stamp
        // prerollEndedAt and let content start if play is requested.
        EventListener slotDone = new EventListener() {
            @Override
            public void processEvent(Event event) {
                adPlaying = false;
                prerollEndedAt = System.currentTimeMillis();
                waitingForPreroll = false;
                playIfReady();
            }
        };
        on("adCompleted", slotDone);
        on("didFailToPlayAd", slotDone);
    }

    /** Times the view from here on; the times go out with setCloseVideoAnalytics. */
    public void registerListenersForCloseAnalytics() {
        on("adSkipped", new EventListener() {
            @Override
            public void processEvent(Event event) {
                prerollTerminated = true;
            }
        });
    }

    public void setOnVideoCompletedListener(EventListener completedListener) {
        on("completed", completedListener);
    }

    public void setOnVideoOrPreRollStartPlayingListener(EventListener startListener) {
        this.startListener = startListener;
    }

    /** A video without an id cannot be looked up: the listener hears of the error. */
    public void presentVideoOnView(VideoData video) {
        if (video.getVideoId() == null) {
            listener.onErrorLoading(new VideoObservableItem());
            return;
        }
        // The spinner appears only when playback is expected, and onStartedPlaying hides it again.
        if (playRequested) {
            showProgressBar();
        }
        // The id of the given video is used here, while the analytics report the videoData passed
        // to the constructor.
        videoView.setVideoPath(video.getVideoId());
    }

    public void playFullScreenVideo(Activity activity, VideoData video) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        presentVideoOnView(video);
    }

    public void startVideo() {
        playRequested = true;
        setVisibility(playLargeIcon, View.GONE);
        playIfReady();
    }

    public void onVideoViewClicked() {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startVideo();
        }
    }

    public void pauseVideo() {
        // Clearing the request keeps a later source or slot event from restarting playback.
        playRequested = false;
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
        unregister();
    }

    /** Stops listening to the player; the observer is spent and must be rebuilt to play again. */
    public void unregister() {
        stopClock();
        // Each listener is removed by type and token, then the map is emptied, so a second call
        // removes nothing more.
        for (Map.Entry<Integer, String> entry : registered.entrySet()) {
            emitter.off(entry.getValue(), entry.getKey());
        }
        registered.clear();
        released = true;
    }

    private void stopClock() {
        if (playStartedAt != 0) {
            // Stretches add up across pauses, e.g. 30000 ms then 12000 ms give a timeConsumed of
            // 42000, reported as 42 seconds.
            timeConsumed += System.currentTimeMillis() - playStartedAt;
            playStartedAt = 0;
        }
    }

    public boolean isAEmpty() {
        return released;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    /** The playhead, in milliseconds. */
    public int getVideoCurrentDuration() {
        return playheadPosition;
    }

    public void showProgressBar() {
        setVisibility(progressBar, View.VISIBLE);
    }

    public void dissapearProgressBar() {
        setVisibility(progressBar, View.GONE);
    }

    public void setCloseVideoAnalytics(FeedSource feedSource) {
        // Only the stretches already closed by pause, stop, completion or unregister are counted
        // in the consumed time.
        CoolaDataAnalytics.trackVideoView(timing(), videoData, null, feedSource);
    }

    public void setCloseVideoAnalytics(ItemFeedArgsForCooladata feedArgs) {
        CoolaDataAnalytics.trackVideoView(timing(), videoData, feedArgs, null);
    }

    private VideoTimingObj timing() {
        // Without a shown pre-roll, loading runs to the slot's end, as with a failed ad; with no
        // ads, prerollEndedAt is 0, the span is negative and Math.max makes it 0. Example: source
        // set at 10000, ad start at 12500 and ad end at 27500 give 2 s of loading and 15 s of
        // duration.
        long prerollLoading = prerollShown ? prerollStartedAt - sourceSetAt : prerollEndedAt - sourceSetAt;
        long prerollDuration = prerollShown ? prerollEndedAt - prerollStartedAt : 0;
        // Every value is integer-divided to whole seconds, and the last playhead fills the
        // video-duration field.
        return new VideoTimingObj(playheadPosition / 1000, Math.max(0, prerollLoading) / 1000, Math.max(0, prerollDuration) / 1000,
                prerollShown, prerollTerminated, timeConsumed / 1000);
    }
}
