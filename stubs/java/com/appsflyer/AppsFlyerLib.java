// Stand-in for AppsFlyer's old static API (com.appsflyer.AppsFlyerLib): an install id kept in the app's
// preferences and the tracked launches and events kept in memory; no network.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppsFlyerLib {
    private static final String PREFS = "appsflyer-data";
    private static final String UID_KEY = "AF_INSTALLATION";

    private static String devKey;
    private static int launches;
    private static final List<String[]> events = new ArrayList<String[]>();

    public static synchronized void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static synchronized void sendTracking(Context context) {
        if (hasKey()) launches++;
    }

    public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        if (hasKey()) events.add(new String[]{eventName, eventValue});
    }

    // Made on first use and kept, so the id stays the same for the life of the install.
    public static synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }

    public static synchronized int getLaunchCount() {
        return launches;
    }

    // Each entry is {event name, event value}, oldest first.
    public static synchronized List<String[]> getTrackedEvents() {
        return new ArrayList<String[]>(events);
    }

    private static boolean hasKey() {
        if (devKey == null || devKey.length() == 0) {
            Log.w("AppsFlyerLib", "no AppsFlyer key set; tracking dropped");
            return false;
        }
        return true;
    }
}
