// Stand-in for CoolaData's tracker (com.cooladata.android.CoolaDataTracker): queues events in memory and
// flush() moves them to the delivered list; no network.
package com.cooladata.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoolaDataTracker {
    private static CoolaDataTrackerOptions options;
    private static final List<Event> queued = new ArrayList<Event>();
    private static final List<Event> delivered = new ArrayList<Event>();

    public static class Event {
        public final String name;
        public final String userId;
        public final Map<String, Object> properties;

        Event(String name, String userId, Map<String, Object> properties) {
            this.name = name;
            this.userId = userId;
            this.properties = properties;
        }
    }

    public static synchronized void setup(Context context, CoolaDataTrackerOptions trackerOptions) {
        options = trackerOptions;
    }

    // Events tracked before setup have no app key to go under and are dropped.
    public static synchronized void trackEvent(String eventName, Map<String, Object> eventProperties) {
        if (options == null) {
            Log.w("CoolaDataTracker", "trackEvent before setup: " + eventName);
            return;
        }
        Map<String, Object> copy = eventProperties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventProperties);
        queued.add(new Event(eventName, options.userId, copy));
    }

    public static synchronized void flush() {
        delivered.addAll(queued);
        queued.clear();
    }

    // Every event tracked since setup, flushed or not, oldest first.
    public static synchronized List<Event> getTrackedEvents() {
        List<Event> all = new ArrayList<Event>(delivered);
        all.addAll(queued);
        return all;
    }

    public static synchronized List<Event> getDeliveredEvents() {
        return new ArrayList<Event>(delivered);
    }
}
