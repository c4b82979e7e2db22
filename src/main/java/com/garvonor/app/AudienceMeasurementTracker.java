/*
 * Wraps audience-measurement calls in one lazily created instance. init reads the offer id
 * resource and starts the IOLSession, passing false as the last flag only when the dev_level
 * resource is "prod", then flushes logged events. Placement views are logged and sent at once, and
 * the activity hooks pass lifecycle calls on to IOLSession. A separate IrlSession is started,
 * ended and resumed only when the country and device checks in isTrackingEnabled pass;
 * startSession stores that result for the later calls.
 */
package com.garvonor.app;

import android.app.Activity;

import com.quantum.ftb90.R;

import de.infonline.lib.IOLSession;

import java.util.Locale;

public class AudienceMeasurementTracker {
    /**
     * Created by init, which getInstance calls on first use.
     */
    private static AudienceMeasurementTracker instance;

    /**
     * Assigned only in startSession, so endSession and resumeSession do nothing until startSession
     * has run and found tracking enabled.
     */
    private boolean trackingEnabled;
    private static String countryCode = "";
    private static String offerId;

    public static void init() {
        instance = new AudienceMeasurementTracker();
        offerId = Application.getAppContext().getResources().getString(R.string.pro7_offerId);
        if (Application.getAppContext().getResources().getString(R.string.dev_level).equals("prod")) {
            IOLSession.initIOLSession(Application.getAppContext(), offerId, false);
        } else {
            IOLSession.initIOLSession(Application.getAppContext(), offerId, true);
        }
        IOLSession.sendLoggedEvents();
    }

    public static AudienceMeasurementTracker getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Logs a ViewAppeared event with the placement's path and sends it at once rather than leaving
     * it queued.
     */
    public void trackPlacement(TrackingPlacement placement) {
        IOLSession.logEvent(de.infonline.lib.IOLEventType.ViewAppeared, placement.getTrackingPath(), null);
        IOLSession.sendLoggedEvents();
    }

    public void pauseTracking() {
        IOLSession.terminateSession();
    }

    public void startTracking() {
        IOLSession.onActivityStart();

    }

    public void stopTracking() {
        IOLSession.onActivityStop();

    }

    public void startSession(Activity activity) {
        try {
            // Any exception from the check or from IrlSession is printed and swallowed, and
            // trackingEnabled keeps whatever value it last received.
            trackingEnabled = isTrackingEnabled();
            if (trackingEnabled) {
                de.a.survey.IrlSession.initSession(activity, Application.getAppContext().getResources().getString(R.string.pro7_offerId), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endSession() {
        try {
            if (trackingEnabled) {
                de.a.survey.IrlSession.endSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeSession() {
        if (trackingEnabled) {
            de.a.survey.IrlSession.startSession();
        }

    }

    /**
     * True for the german-official app name or a DE country code, but false on any device marked
     * as a tablet in AppPreferences.
     */
    public static boolean isTrackingEnabled() {
        return (isGermanOfficialApp() || isGermanLocale()) && !AppPreferences.getInstance(Application.getAppContext()).isFromTablet();
    }

    private static boolean isGermanLocale() {
        // Overwrites the shared countryCode. A null preference falls back to the default locale's
        // language code, and the value is compared to "DE" ignoring case. Having a team also makes
        // this false.
        countryCode = AppPreferences.getInstance(Application.getAppContext()).getCountryCode();
        if (countryCode == null) countryCode = Locale.getDefault().getLanguage();
        return countryCode != null &&
                countryCode.equalsIgnoreCase("DE") && !Application.hasTeam();
    }


    private static boolean isGermanOfficialApp() {
        return Application.getAppContext().getResources().getString(R.string.init_params_app_name).equalsIgnoreCase("german-official");
    }

    /**
     * Each placement carries a fixed path string that trackPlacement passes to logEvent.
     */
    public enum TrackingPlacement {
        SIDE_SCREEN("dTxRcCpMqAyFz20sporserv"),
        EDITORIAL("dTxRcCpMqAyFz02spor"),
        USER_SPECIFIC("dTxUcCpMqAyFz02spor"),
        HOME("dTxUcHpMqAyFz02spor"),
        MENU("dTxRcCpMqAyFz35spor"),
        NOTIFICATION("dTxUcRcMqAyFz02spornews"),
        VIDEO("dVxRcCpMqAyFz02spor"),
        MY_FEEDS("dTxUcCpMqAyFz20spor"),
        LEAGUE("dTxRcCpMqAyFz20spor");

        private final String trackingPath;

        TrackingPlacement(String trackingPath) {
            this.trackingPath = trackingPath;
        }

        public String getTrackingPath() {
            return trackingPath;
        }
    }
}
