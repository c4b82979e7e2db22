// Stand-in for Brightcove's Google IMA plugin component: it joins the IMA SDK stand-in to a
// video view. When a source is set it asks the app for the video's ads with an
// "adsRequestForVideo" request; the app answers with the event's "adsRequests" list. No ad is
// fetched: the component answers as an ad server with no fill would, emitting "didFailToPlayAd"
// with those "adsRequests" and an "error", posted on the main looper, and the content plays on.
package com.brightcove.ima;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.HashMap;
import java.util.Map;

public class GoogleIMAComponent {

    private final EventEmitter emitter;
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter emitter) {
        this.emitter = emitter;
        emitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                requestAds(event.properties.get("source"));
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    private void requestAds(Object source) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("source", source);
        emitter.request("adsRequestForVideo", properties, new EventListener() {
            @Override
            public void processEvent(final Event answer) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> failure = new HashMap<String, Object>();
                        failure.put("adsRequests", answer.properties.get("adsRequests"));
                        failure.put("error", "No ads: the ad server had no fill");
                        emitter.emit("didFailToPlayAd", failure);
                    }
                });
            }
        });
    }
}
