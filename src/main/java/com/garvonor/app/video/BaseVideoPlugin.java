package com.garvonor.app.video;

import android.view.ViewGroup;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the video ad plugins: a plugin joins an ad component to a Brightcove view, and each
 * source set on the view gets an ad cue point at every requested position.
 */
public abstract class BaseVideoPlugin {

    public enum AdPosition {
        PRE_ROLL
    }

    protected GoogleIMAComponent imaComponent;
    /** Cue point time in milliseconds per AdPosition name. */
    protected HashMap<String, Integer> adTypeCodes;

    public abstract void setupPlayer(BaseVideoView view, String content, ViewGroup companionAdContainer,
                                     AdPosition... adPositions);

    public abstract HashMap<String, Integer> getAdTypeCodes();

    protected void initAdTypeCodes() {
        adTypeCodes = new HashMap<String, Integer>();
        adTypeCodes.put(AdPosition.PRE_ROLL.name(), 0);
    }

    protected void onSourceSet(Source source, EventEmitter emitter, AdPosition[] adPositions) {
        for (AdPosition position : adPositions) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("source", source);
            properties.put("type", "ad");
            properties.put("position", getAdTypeCodes().get(position.name()));
            emitter.emit("setCuePoint", properties);
        }
    }
}
