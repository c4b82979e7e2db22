// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): keeps the user id, log lines and logged
// exceptions in memory and writes them to logcat; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final int MAX_ENTRIES = 200;

    private static String userIdentifier;
    private static final List<String> logLines = new ArrayList<String>();
    private static final List<Throwable> exceptions = new ArrayList<Throwable>();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void log(String msg) {
        Log.d(TAG, msg);
        keep(logLines, msg);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
        keep(exceptions, throwable);
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public static synchronized List<String> getLogLines() {
        return new ArrayList<String>(logLines);
    }

    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<Throwable>(exceptions);
    }

    // Like the crash log it stands in for, only the newest entries are kept.
    private static <T> void keep(List<T> list, T entry) {
        if (list.size() == MAX_ENTRIES) list.remove(0);
        list.add(entry);
    }
}
