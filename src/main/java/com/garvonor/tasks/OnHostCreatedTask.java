package com.garvonor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Run once the host screen is up: reads the device's advertising id off the main thread and
 * stores it, so the ad requests can send it as "uuid". The stored id is kept when the lookup
 * fails or the user limits ad tracking.
 */
public class OnHostCreatedTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        Context context = Application.getAppContext();
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                AppPreferences prefs = AppPreferences.getInstance(context);
                prefs.setUserAdId(info.getId());
                prefs.saveAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
