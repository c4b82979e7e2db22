// Stand-in for the legacy comScore SDK (com.comscore.analytics.comScore): keeps its settings and the
// foreground state in memory; no measurement is sent.
package com.comscore.analytics;

import android.content.Context;

public class comScore {
    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static int foregroundCount;

    public static synchronized void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) foregroundCount--;
    }

    public static synchronized boolean isConfigured() {
        return appContext != null && customerC2 != null && publisherSecret != null;
    }

    public static synchronized int getForegroundCount() {
        return foregroundCount;
    }
}
