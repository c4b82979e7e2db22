/*
 * Wraps the Quantcast client so that start, stop and event logging happen only while AppUtils
 * reports tracking as not disabled.
 */
package com.garvonor.app;

import android.content.Context;

import com.garvonor.app.common.AppUtils;

public class QuantcastTracker {

    public static void startQuantcast(Context context) {
        if (isQuantcastEnabled()) {
            String QUANTCAST_CONSUMER_KEY = "YOUR_QUANTCAST_API_KEY";
            // The key is passed with null for the two remaining arguments.
            com.quantcast.measurement.service.QuantcastClient.activityStart(context, QUANTCAST_CONSUMER_KEY, null, null);
        }
    }

    public static void stopQuantcast() {
        if (isQuantcastEnabled()) {
            com.quantcast.measurement.service.QuantcastClient.activityStop();
        }
    }

    public static void trackPage(String popularTab) {
        if (isQuantcastEnabled()) {
            // The given tab name is logged as the Quantcast event name.
            com.quantcast.measurement.service.QuantcastClient.logEvent(popularTab);
        }
    }

    private static boolean isQuantcastEnabled() {
        return !AppUtils.isTrackingDisabled();
    }
}
