// Stand-in for the Brightcove Player SDK's BaseVideoView: a plain view that plays nothing. It
// runs on its EventEmitter the way the player does: setting a video path emits "didSetSource"
// with its "source"; a "play" request (start() emits one) emits "didPlay" and then, posted on the
// main looper as the media is empty, "progress" at "playheadPosition" 0 and "completed"; "pause"
// emits "didPause" and "stop" (stopPlayback()) emits "didStop", each ending the play.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private BrightcoveMediaController mediaController;
    private Source source;
    private boolean playing;

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        eventEmitter.on("play", new EventListener() {
            @Override
            public void processEvent(Event event) {
                play();
            }
        });
        eventEmitter.on("pause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                endPlay("didPause");
            }
        });
        eventEmitter.on("stop", new EventListener() {
            @Override
            public void processEvent(Event event) {
                endPlay("didStop");
            }
        });
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public void setVideoPath(String url) {
        source = new Source(url);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("source", source);
        eventEmitter.emit("didSetSource", properties);
    }

    public void start() {
        eventEmitter.emit("play");
    }

    public void pause() {
        eventEmitter.emit("pause");
    }

    public void stopPlayback() {
        eventEmitter.emit("stop");
    }

    public boolean isPlaying() {
        return playing;
    }

    private void play() {
        if (source == null || playing) {
            return;
        }
        playing = true;
        final Source played = source;
        eventEmitter.emit("didPlay");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!playing || source != played) {
                    return;
                }
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("playheadPosition", 0);
                eventEmitter.emit("progress", properties);
                playing = false;
                eventEmitter.emit("completed");
            }
        });
    }

    private void endPlay(String type) {
        if (playing) {
            playing = false;
            eventEmitter.emit(type);
        }
    }
}
