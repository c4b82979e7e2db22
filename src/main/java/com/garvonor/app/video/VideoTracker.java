/*
 * Keeps one shared, lazily created map from video id to the last saved playhead in milliseconds.
 */
package com.garvonor.app.video;

import java.util.HashMap;

/**
 * Where each video's playback stopped (playhead in milliseconds), by video id.
 */
public class VideoTracker {

    private static VideoTracker instance;

    private final HashMap<String, Integer> positions = new HashMap<String, Integer>();

    public static synchronized VideoTracker getInstance() {
        if (instance == null) {
            instance = new VideoTracker();
        }
        return instance;
    }

    public synchronized void saveVideoPosition(String videoId, int position) {
        // A later save for the same id replaces the earlier position.
        positions.put(videoId, position);
    }
}
