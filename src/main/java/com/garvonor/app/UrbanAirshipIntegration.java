package com.garvonor.app;

import android.app.Activity;
import android.content.Context;

import com.urbanairship.UAirship;

/**
 * The app's side of Urban Airship (taken off in Application): an activity that opens hands
 * itself here, and the push channel id (APID) known by then is kept in the settings.
 */
public class UrbanAirshipIntegration {

    private static UrbanAirshipIntegration instance;

    private final Context context;

    private UrbanAirshipIntegration(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UrbanAirshipIntegration getInstance(Context context) {
        if (instance == null) {
            instance = new UrbanAirshipIntegration(context);
        }
        return instance;
    }

    /** Keeps the channel id, if the push manager has one yet; UaTagSyncThread waits for a late one. */
    public void initiate(Activity activity) {
        String apid = UAirship.shared().getPushManager().getChannelId();
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (apid != null && !apid.equals(prefs.getPushApid())) {
            prefs.setPushApid(apid);
        }
    }
}
