// Stand-in for INFOnline measurement (de.infonline.lib.IOLSession): a session that keeps logged events
// in memory until sendLoggedEvents moves them to the sent list; no network.
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IOLSession {
    private static String offerIdentifier;
    private static boolean debugMode;
    private static boolean sessionActive;
    private static int startedActivities;
    private static final List<String[]> pending = new ArrayList<String[]>();
    private static final List<String[]> sent = new ArrayList<String[]>();

    public static synchronized void initIOLSession(Context context, String offerId, boolean debug) {
        offerIdentifier = offerId;
        debugMode = debug;
        sessionActive = true;
    }

    // Logged while no session runs (before init or after terminateSession), the event is dropped.
    public static synchronized void logEvent(IOLEventType type, String code, String comment) {
        if (offerIdentifier != null && sessionActive) {
            pending.add(new String[]{type.name(), code, comment});
        }
    }

    public static synchronized void sendLoggedEvents() {
        sent.addAll(pending);
        pending.clear();
    }

    public static synchronized void onActivityStart() {
        startedActivities++;
        if (offerIdentifier != null) sessionActive = true;
    }

    public static synchronized void onActivityStop() {
        if (startedActivities > 0) startedActivities--;
    }

    // Ends the session; it starts again with the next activity start.
    public static synchronized void terminateSession() {
        sessionActive = false;
    }

    public static synchronized boolean isDebugModeEnabled() {
        return debugMode;
    }

    // Each entry is {event type, code, comment}, oldest first.
    public static synchronized List<String[]> getSentEvents() {
        return new ArrayList<String[]>(sent);
    }
}
