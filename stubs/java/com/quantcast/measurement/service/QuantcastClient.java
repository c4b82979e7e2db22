// Stand-in for Quantcast measurement (com.quantcast.measurement.service.QuantcastClient): counts open
// sessions and keeps logged events in memory; no network.
package com.quantcast.measurement.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QuantcastClient {
    private static String apiKey;
    private static int activeActivities;
    private static final List<String> events = new ArrayList<String>();

    /**
     * Context, user identifier and labels are ignored here, unlike the Quantcast SDK, which uses
     * them.
     */
    public static synchronized void activityStart(Context context, String key, String userIdentifier, String[] labels) {
        apiKey = key;
        activeActivities++;
    }

    public static synchronized void activityStop() {
        if (activeActivities > 0) activeActivities--;
    }

    public static synchronized void logEvent(String eventName) {
        events.add(eventName);
    }

    public static synchronized boolean isSessionActive() {
        return apiKey != null && activeActivities > 0;
    }

    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
